/*
 * Media item carrying a display name plus either a videoId or a cm_code/ce_code pair, a list of
 * report messages, and a downloaded flag. The two constructors fill disjoint identifier sets, so
 * the other ids stay null until their setters run; report_msg is set only through setReport_msg.
 */
package com.cydarex.qkvideo.bean;

import java.util.List;

public class FXMediaEntity {
    private String name;
    private String videoId;
    private String cm_code;
    private String ce_code;
    private List<ReportMsgBean> report_msg;
    /**
     * Starts false; only setDownloaded changes it.
     */
    private boolean isDownloaded;

    /**
     * Identifies the item by videoId; cm_code and ce_code remain null.
     */
    public FXMediaEntity(String name, String videoId) {
        this.name = name;
        this.videoId = videoId;
    }

    /**
     * Identifies the item by the code pair; videoId remains null.
     */
    public FXMediaEntity(String name, String cm_code, String ce_code) {
        this.name = name;
        this.cm_code = cm_code;
        this.ce_code = ce_code;
    }

    public String getCe_code() {
        return ce_code;
    }

    public String getCm_code() {
        return cm_code;
    }

    public String getName() {
        return name;
    }

    public List<ReportMsgBean> getReport_msg() {
        return report_msg;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setCe_code(String ce_code) {
        this.ce_code = ce_code;
    }

    public void setCm_code(String cm_code) {
        this.cm_code = cm_code;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReport_msg(List<ReportMsgBean> report_msg) {
        this.report_msg = report_msg;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Static nested entry for one report message: SDK type, app id and the same cm_code/ce_code
     * pair as the outer item, all plain strings stored without validation.
     */
    public static class ReportMsgBean {
        private String sdkType;
        private String appid;
        private String cm_code;
        private String ce_code;

        public String getAppid() {
            return appid;
        }

        public String getCe_code() {
            return ce_code;
        }

        public String getCm_code() {
            return cm_code;
        }

        public String getSdkType() {
            return sdkType;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setCe_code(String ce_code) {
            this.ce_code = ce_code;
        }

        public void setCm_code(String cm_code) {
            this.cm_code = cm_code;
        }

        public void setSdkType(String sdkType) {
            this.sdkType = sdkType;
        }
    }
}
