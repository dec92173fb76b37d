// Stand-in for the ad SDK's API (com.teltenix.ads.api.AdEventCallback): the listener a host sets on an
// ad request (an AdsListener): the engine asks it for the container's size and tells it each ad event.
package com.teltenix.ads.api;

public interface AdEventCallback extends AdsListener {

    int getContainerWidth();

    int getContainerHeight();

    void onAdEvent(EventType adEvent, AdWidgetInfoImp adWidgetInfo);

    boolean isFullScreen();

    enum EventType {
        PAUSE_POSITIVE_REQUESTED,
        START_POSITIVE_REQUESTED,
        VIP_START_POSITIVE_REQUESTED,
        RESUME_POSITIVE_REQUESTED,
        AD_REQUEST_FAIL,
        FULLSCREEN_REQUESTED,
        HALFSCREEN_REQUESTED,
        BACK_BUTTON_REQUEST,
        PLAYER_PROGRESS_UPDATE,
        JUMP_SCHEMA,
        JUMP_VIP,
        JUMP_HARFSCREEN_SCHEMA,
        LOAD_HARFSCREEN_SCHEMA,
        CLOSE_AD
    }
}
