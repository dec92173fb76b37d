/*
 * Stand-in for the obrilor/fun play SDK (com.fun.xm): a stream definition. Codes 1..5 are
 * "tv", "dvd", "hd", "sdvd", "shd"; the stand-in labels them 360P, 480P, 720P, 1080P, 4K.
 */
package com.fun.xm;

import java.io.Serializable;

public class Definition implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String[] CODES = {"", "tv", "dvd", "hd", "sdvd", "shd"};
    private static final String[] TEXTS = {"", "360P", "480P", "720P", "1080P", "4K"};

    public int mDefinition;

    public Definition(int definition) {
        this.mDefinition = definition;
    }

    /** The string code of a definition number; "" for an unknown number. */
    public static String converToStringDefinition(int definition) {
        return definition > 0 && definition < CODES.length ? CODES[definition] : "";
    }

    public String getStringDefinition() {
        return converToStringDefinition(mDefinition);
    }

    public String getDefinitionText() {
        return mDefinition > 0 && mDefinition < TEXTS.length ? TEXTS[mDefinition] : "";
    }

    @Override
    public String toString() {
        return "Definition{" + mDefinition + " " + getStringDefinition() + "}";
    }
}
