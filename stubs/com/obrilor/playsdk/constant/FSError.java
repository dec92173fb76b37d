/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.playsdk): a failed request's code and message.
 */
package com.obrilor.playsdk.constant;

public class FSError {
    public int errorCode;
    public String errorMessage;

    public FSError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "FSError{" + errorCode + ", " + errorMessage + "}";
    }
}
