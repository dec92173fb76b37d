package com.cydarex.qkvideo.bean;

import java.io.Serializable;

/**
 * Ad positions of the boot config ("adBoot") and of the position list.
 */
public class AdPositionBean {

    /**
     * One ad position: its name ("launch", "banner", "pause", "play-conner", "dl-reward",
     * "dj-reward", "pre-reward" ...), state (1 = on) and the settings some positions use:
     * banner adLocation / adInterval (first row and row interval), launch waitTime / requestTime
     * (ms), play-conner viewTime (minutes, comma separated), dj-reward epiStart / epiUnlock
     * (free episodes, episodes unlocked per ad).
     */
    public static class ListBean implements Serializable {
        private String position;
        private int state;
        private int adLocation;
        private int adInterval;
        private int waitTime;
        private int requestTime;
        private String viewTime;
        private int epiStart;
        private int epiUnlock;

        public String getPosition() {
            return position;
        }

        public int getState() {
            return state;
        }

        public int getAdLocation() {
            return adLocation;
        }

        public int getAdInterval() {
            return adInterval;
        }

        public int getWaitTime() {
            return waitTime;
        }

        public int getRequestTime() {
            return requestTime;
        }

        public String getViewTime() {
            return viewTime;
        }

        public int getEpiStart() {
            return epiStart;
        }

        public int getEpiUnlock() {
            return epiUnlock;
        }
    }
}
