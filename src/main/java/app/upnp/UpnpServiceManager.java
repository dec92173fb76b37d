/*
 * Binds to the Cling Android UPnP service and keeps the resulting binder in a process-wide
 * singleton. startService requests the bind. When Android reports the connection, the binder is
 * stored, a device search starts, a logging listener is attached to the registry, and then any
 * callback set through setConnectedCallback runs. getUpnpService returns null until connected and
 * again after a disconnect.
 */
package app.upnp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

public class UpnpServiceManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile UpnpServiceManager instance;
    private AndroidUpnpService upnpService;
    private Runnable connectedCallback;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder returned by AndroidUpnpServiceImpl is cast directly, so this connection
            // must only be bound to that service.
            upnpService = (AndroidUpnpService) service;
            initAfterConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that getUpnpService returns null rather than a binder to a lost service.
            upnpService = null;
        }
    };

    private void initAfterConnect() {
        registerDeviceListener();
        // The callback is read at connect time, so one set after the connection runs only on a
        // later connection.
        if (connectedCallback != null) {
            connectedCallback.run();
        }
    }

    private void registerDeviceListener() {
        upnpService.getControlPoint().search();

        // Getting ready for future device advertisements
        upnpService.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void deviceAdded(Registry upnpRegistry, Device device) {
                Log.d("Cling", "Device added: " + device.getDisplayString());
            }

            @Override
            public void deviceRemoved(Registry upnpRegistry, Device device) {
                Log.d("Cling", "Device removed: " + device.getDisplayString());
            }
        });
    }



    public static UpnpServiceManager getInstance() {
        if (instance == null) {
            synchronized (UpnpServiceManager.class) {
                if (instance == null) {
                    instance = new UpnpServiceManager();
                }
            }
        }
        return instance;
    }

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    /**
     * Runs on the main thread each time the service is connected, after the search has started.
     */
    public void setConnectedCallback(Runnable callback) {
        this.connectedCallback = callback;
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed, and the connection arrives asynchronously, so
     * upnpService is still null when this returns.
     */
    public void startService(Context context) {
        context.bindService(
                new Intent(context, AndroidUpnpServiceImpl.class),
                connection,
                Context.BIND_AUTO_CREATE
        );
    }

}
