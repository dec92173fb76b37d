/*
 * Lets a scheduler fetch the current ad and post numbered events with arguments.
 */
package app.ad;

import app.adx.model.AdModel2;

public interface AdEventHandler {

    AdModel2 getAd();
    void dispatchEvent(int event,Object... args);
}
