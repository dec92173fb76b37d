// Stand-in for the ad SDK's boot-ad bean (com.teltenix.net.bean.BootDataItem): one boot (splash)
// ad; the tree reads its landing-page click and close tracker URLs.
package com.teltenix.net.bean;

import java.util.List;

public class BootDataItem {
    public List<String> landClick;
    public List<String> landClose;
}
