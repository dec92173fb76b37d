/*
 * JSON model of an ad's look: advertiser, background, icon and text colour settings, close and
 * ad-flag switches, a close time, tab events and a resource string. Background, icon and text
 * settings are nested objects, each its own JsonInterface class.
 */
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;
import com.teltenix.model.baike.TabEvent;

import java.util.List;

public class AdStyleInfo implements JsonInterface {
    public String advertiser;
    public BackgroundConfig background;
    public IconConfig icon;
    public TextConfig textStyle;
    /**
     * Initializers give showClose 1 and showAdflag 0 for any instance created without setting
     * them.
     */
    public int showClose = 1;
    public int showAdflag = 0;
    public int closeTime;
    public List<TabEvent> events;
    public String resInfo;

    public static class BackgroundConfig implements JsonInterface {
        public String url;
        public String color;
    }

    public static class IconConfig implements JsonInterface {
        public String url;
    }

    public static class TextConfig implements JsonInterface {
        public String titleColor;
        public String descColor;
        public String titleBgcolor;
        public String descBgcolor;
        public String expandColor;
        public int roll_time;
    }
}
