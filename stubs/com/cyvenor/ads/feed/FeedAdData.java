// Stand-in for the SSP vendor's feed API (com.cyvenor.ads.feed.FeedAdData): a loaded feed ad: its
// eCPM, its rendered view and whether it is a video.
package com.cyvenor.ads.feed;

import android.view.View;

import com.cyvenor.ads.feed.data.AdData;

public interface FeedAdData extends AdData {
    int getEcpm();

    View getView();

    boolean isVideo();
}
