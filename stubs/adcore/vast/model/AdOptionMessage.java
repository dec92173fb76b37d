// Stand-in for the ad SDK's VAST model (adcore.vast.model.AdOptionMessage): the option menu of a
// float ad. It keeps the URL of the last item clicked, and becomes one more entry of the ad's
// bubble list.
package adcore.vast.model;

import adcore.common.widget.bean.NetworkUtil;

public class AdOptionMessage {
    private String clickedUrl;

    public void onItemClicked(String url) {
        clickedUrl = url;
    }

    public NetworkUtil toBubbleEntry() {
        return new NetworkUtil();
    }
}
