/*
 * Watches connectivity broadcasts and passes each change of network kind on to registered
 * listeners. One receiver instance, held in ReceiverHolder, owns the listener list, and static
 * methods register or unregister it against a Context. Because of this, addListener and
 * removeListener work whether or not it is registered. onReceive maps the broadcast to a type code
 * via KeyedCipher.getNetworkType. dispatchNetworkType notifies listeners only when that code
 * differs from the last one seen.
 */
package com.cydarex.qkvideo.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.util.KeyedCipher;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态变更广播接收器
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {


    /**
     * Set on each registerReceiver call and cleared only by unregister.
     */
    private static boolean registered;
    /**
     * Last dispatched type code. It starts at -1, so a first reading such as 1 differs from it and
     * triggers onWifiAvailable.
     */
    private int networkType = -1;
    private List<NetworkListener> listeners = new ArrayList<>();


    public static class ReceiverHolder {

        private static final NetworkChangeReceiver instance = new NetworkChangeReceiver();

        private ReceiverHolder() {
        }

        public static NetworkChangeReceiver getInstance() {
            return instance;
        }
    }

    /**
     * 根据网络状态类型调用不同回调
     */
    private void dispatchNetworkType(int type) {
        // Broadcasts with an unchanged type are ignored, so listeners hear only transitions.
        if (this.networkType == type) return;
        this.networkType = type;
        // Code 2 means mobile and 1 means Wi-Fi. Any other value, including 0 or -1, is reported
        // as unavailable.
        if (type == 2) {
            for (NetworkListener networkListener : listeners) {
                networkListener.onMobileAvailable();
            }
        } else if (type == 1) {
            for (NetworkListener networkListener : listeners) {
                networkListener.onWifiAvailable();
            }
        } else {
            for (NetworkListener networkListener : listeners) {
                networkListener.onNetworkUnavailable();
            }
        }
    }

    public static void addListener(NetworkListener networkListener) {

        if (networkListener == null) return;

        // A listener already present is not added again, so it gets each callback once.
        if (!ReceiverHolder.getInstance().listeners.contains(networkListener))
            ReceiverHolder.getInstance().listeners.add(networkListener);

    }

    public static void removeListener(NetworkListener networkListener) {
        if (networkListener == null) return;
        if (ReceiverHolder.getInstance().listeners == null) return;
        ReceiverHolder.getInstance().listeners.remove(networkListener);
    }

    /**
     * 取消接收器注册
     */
    public static void unregister(Context context) {
        // Android throws IllegalArgumentException when a receiver that isn't registered is
        // unregistered, and the flag avoids that call.
        if (registered) {
            context.unregisterReceiver(ReceiverHolder.getInstance());
            registered = false;
        }
    }

    /**
     * 注册网络状态变更接收器
     */
    public static void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(ReceiverHolder.getInstance(), intentFilter);
        registered = true;
    }

    /**
     * 接口回调，当网络状态变更时回调
     */
    public interface NetworkListener {

        /**
         * 移动网络
         */
        void onMobileAvailable();

        /**
         * wifi网络
         */
        void onWifiAvailable();

        /**
         * 无网络
         */
        void onNetworkUnavailable();
    }

    /**
     * 广播被触发处理
     *
     * @param context 上下文
     * @param intent  意图
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // 接收网络状态变化
            dispatchNetworkType(KeyedCipher.getNetworkType(context));
        }
    }
}
