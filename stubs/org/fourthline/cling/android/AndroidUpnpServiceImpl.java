// Stand-in for Cling 2.x (org.fourthline.cling.android.AndroidUpnpServiceImpl), not served: the
// Android service hosting the UPnP stack. It runs the registry and the control point on one
// stack thread; bound, it returns a Binder that is the AndroidUpnpService. Declare it in the
// manifest (<service android:name="org.fourthline.cling.android.AndroidUpnpServiceImpl"/>).
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidUpnpServiceImpl extends Service {

    protected Registry registry;
    protected ControlPoint controlPoint;
    protected ExecutorService executor;
    protected Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "cling-stack");
            thread.setDaemon(true);
            return thread;
        });
        registry = new Registry();
        controlPoint = new ControlPoint(registry, executor);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Shutting down forgets every device found, telling the registry listeners, then stops the
     * stack thread once the work already queued has run.
     */
    @Override
    public void onDestroy() {
        executor.execute(registry::removeAllRemoteDevices);
        executor.shutdown();
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        @Override
        public Registry getRegistry() {
            return registry;
        }

        @Override
        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }
}
