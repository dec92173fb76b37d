/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.mobile.entity): an episode's definition
 * entries.
 */
package com.obrilor.video.mobile.entity;

public class FSMediaEpisodeEntity {

    public static class DefinitionInfo {
        private String code;
        private String name;

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
