package com.qq.e.ads;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the GDT ad SDK (cannot be had): the common base of the full-screen ads. It holds
 * the eCPM and the validity of one loaded ad, and takes the bidding result notices.
 */
public abstract class LiteAbstractAD {

    protected int ecpm = -1;
    protected boolean valid;

    public int getECPM() {
        return ecpm;
    }

    public boolean isValid() {
        return valid;
    }

    public void sendWinNotification(Map<String, Object> params) {
        Log.i("GDT", "win notice " + params);
    }

    public void sendLossNotification(Map<String, Object> params) {
        Log.i("GDT", "loss notice " + params);
    }
}
