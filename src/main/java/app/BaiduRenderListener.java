package app;

import app.ad.feed.AdListenerHolder;

/**
 * The providers' callback for a Baidu ad they render themselves; it adds a render event to the
 * common ad callback.
 */
public interface BaiduRenderListener extends AdListenerHolder.AdCallback {

    default void onRenderEvent() {
    }
}
