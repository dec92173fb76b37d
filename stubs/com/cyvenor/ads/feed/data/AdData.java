// Stand-in for the SSP vendor's feed API (com.cyvenor.ads.feed.data.AdData): one loaded ad as the
// vendor hands it out: its title and description, and the calls that tell it its view was attached
// to or detached from the screen.
package com.cyvenor.ads.feed.data;

public interface AdData {
    String getTitle();

    String getDesc();

    void onViewAttached();

    void onViewDetached();
}
