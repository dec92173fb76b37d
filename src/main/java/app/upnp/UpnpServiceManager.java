package app.upnp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

public class UpnpServiceManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile UpnpServiceManager instance;
    private y.d.a.h.c_2 upnpService;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            upnpService = (y.d.a.h.c_2) service;
            initAfterConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            upnpService = null;
        }
    };

    private void initAfterConnect() {
        registerDeviceListener();
    }

    /**
     * Runs only from onServiceConnected, so upnpService is non-null here.
     */
    private void registerDeviceListener() {
        upnpService.z().a();

        // Getting ready for future device advertisements
        upnpService.y().L(new y.d.a.n.a() {
            @Override
            public void j(y.d.a.n.c_2 upnpRegistry, y.d.a.l.u.b device) {
                Log.d("Cling", "Device added: " + device.t());
            }

            @Override
            public void k(y.d.a.n.c_2 upnpRegistry, y.d.a.l.u.b device) {
                Log.d("Cling", "Device removed: " + device.t());
            }
        });
    }



    public static UpnpServiceManager getInstance() {
        if (instance == null) {
            synchronized (UpnpServiceManager.class) {
                // Checked again under the lock, because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new UpnpServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Binding is asynchronous: upnpService stays null until onServiceConnected fires later.
     */
    public void startService(Context context) {
        context.bindService(
                new Intent(context, AndroidUpnpServiceImpl.class),
                connection,
                Context.BIND_AUTO_CREATE
        );
    }

}
