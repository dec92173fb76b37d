/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.net): tells observers when the network
 * comes or goes (connectivity broadcasts). It listens once it has a context, which FSPlayer.create
 * hands it through init.
 */
package com.obrilor.video.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public final class FSNetMonitor {
    private static final FSNetMonitor INSTANCE = new FSNetMonitor();

    private final List<FSNetObserver> observers = new ArrayList<>();
    private Context context;
    private Boolean lastAvailable;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            boolean available = isAvailable(c);
            if (lastAvailable != null && lastAvailable == available) {
                return;
            }
            lastAvailable = available;
            FSNetObserver.NetAction action = new FSNetObserver.NetAction(available);
            List<FSNetObserver> copy;
            synchronized (observers) {
                copy = new ArrayList<>(observers);
            }
            for (FSNetObserver o : copy) {
                o.notify(action);
            }
        }
    };

    private FSNetMonitor() {
    }

    public static FSNetMonitor getInstance() {
        return INSTANCE;
    }

    /** Starts listening; called by FSPlayer.create. Later calls do nothing. */
    public synchronized void init(Context c) {
        if (context != null || c == null) {
            return;
        }
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addObserver(FSNetObserver observer) {
        synchronized (observers) {
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void delObserver(FSNetObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    private static boolean isAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
