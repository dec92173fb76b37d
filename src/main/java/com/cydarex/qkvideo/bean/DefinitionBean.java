package com.cydarex.qkvideo.bean;

/**
 * A definition (quality) choice of the download spinner, by its shown name.
 */
public class DefinitionBean {
    private final String definition;

    public DefinitionBean(String definition) {
        this.definition = definition;
    }

    public String getDefinition() {
        return definition;
    }
}
