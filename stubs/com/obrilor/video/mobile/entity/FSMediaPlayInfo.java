/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.mobile.entity): a media's streams by
 * container and codec (vendor API data).
 */
package com.obrilor.video.mobile.entity;

import java.util.List;

public class FSMediaPlayInfo {
    private PlayList play_list;

    public PlayList getPlay_list() {
        return play_list;
    }

    public static class PlayList {
        private List<FSPlayDetail> ts_hls_h265;
        private List<FSPlayDetail> mp4_h265;
        private List<FSPlayDetail> mp4_h264;
        private List<FSPlayDetail> mp4_h265_aac6;

        public List<FSPlayDetail> getTs_hls_h265() {
            return ts_hls_h265;
        }

        public List<FSPlayDetail> getMp4_h265() {
            return mp4_h265;
        }

        public List<FSPlayDetail> getMp4_h264() {
            return mp4_h264;
        }

        public List<FSPlayDetail> getMp4_h265_aac6() {
            return mp4_h265_aac6;
        }
    }

    public static class FSPlayDetail {
        private String definition_code;
        private String codec;

        public String getDefinition_code() {
            return definition_code;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }
    }
}
