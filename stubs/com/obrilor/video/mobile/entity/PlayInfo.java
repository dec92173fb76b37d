/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.mobile.entity): one stream of an
 * episode (vendor API data).
 */
package com.obrilor.video.mobile.entity;

public class PlayInfo {
    private String definition;
    private String definition_code;

    public String getDefinition() {
        return definition;
    }

    public String getDefinition_code() {
        return definition_code;
    }
}
