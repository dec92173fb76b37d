/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.entity): play-info data of the vendor's
 * API (filled from its JSON; the replacement backend sends none).
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSBaseEntity {

    public static class PlayV6 {
        private String code;
        private List<PlayDetial> playinfo;

        public String getCode() {
            return code;
        }

        public List<PlayDetial> getPlayinfo() {
            return playinfo;
        }
    }

    public static class PlayDetial {
        private String codec;

        public String getCodec() {
            return codec;
        }
    }
}
