/*
 * Abstract base whose render takes untyped ad data, a container and a listener.
 */
package app.ad.feed;

import android.view.ViewGroup;

public abstract class AdRenderTemplate {

    public void render(Object adData,ViewGroup container,AdEventListener listener){

    }
}
