/*
 * getDataList is null until a load succeeds and again after destroy. Destroy also silences clicks
 * and exposure already wired by registerNativeView. Exposure is posted to the main looper, and
 * creativeViews is ignored.
 */
package com.jd.ad.sdk.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADExtra;
import com.jd.ad.sdk.dl.model.JADSlot;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the JD ad SDK (cannot be had): native ads for one slot. loadAd answers on the
 * main looper (an empty slot id gets onLoadFailure) with one plain material. Once registered it
 * reports onExposure when the container is on screen and onClick on a click of a registered view.
 */
public class JADNative {

    private static final int PLAIN_PRICE = 100;

    private final JADSlot slot;
    private List<JADMaterialData> dataList;
    private boolean destroyed;

    public JADNative(JADSlot slot) {
        this.slot = slot;
    }

    public void loadAd(JADNativeLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(slot.getSlotID())) {
                listener.onLoadFailure(40001, "slot id is empty");
                return;
            }
            dataList = Collections.singletonList(
                    new JADMaterialData(slot.getSlotID(), (int) slot.getWidth(), (int) slot.getHeight()));
            listener.onLoadSuccess();
        });
    }

    public List<JADMaterialData> getDataList() {
        return dataList;
    }

    public JADExtra getJADExtra() {
        return new JADExtra(PLAIN_PRICE);
    }

    public void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                   JADNativeInteractionListener listener) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(c -> {
                    if (!destroyed) {
                        listener.onClick(c);
                    }
                });
            }
        }
        Runnable expose = () -> {
            if (!destroyed) {
                listener.onExposure();
            }
        };
        if (container.isAttachedToWindow()) {
            new Handler(Looper.getMainLooper()).post(expose);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    new Handler(Looper.getMainLooper()).post(expose);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
        dataList = null;
    }
}
