// Stand-in for the ad SDK's widget bean (com.teltenix.net.bean.BaseAdWidgetInfoImpBean): what an ad
// widget shows; the tree sets its ad label and origin text.
package com.teltenix.net.bean;

public class BaseAdWidgetInfoImpBean {
    private String adLogoAndOriginName;

    public void setAdLogoAndOriginName(String text) {
        this.adLogoAndOriginName = text;
    }
}
