package app.upnp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

import java.util.ArrayList;
import java.util.List;

/**
 * 投屏设备管理：通过UpnpServiceManager绑定Cling服务，收集局域网内的媒体渲染器（电视/盒子），
 * 记录当前选中的投屏设备，并提供控制点。
 * <p>
 * The first getInstance binds the UPnP service (UpnpServiceManager, which also starts a search).
 * Until the service is connected getCastDevice() is null; ReadyListeners hear when it is.
 * Devices are kept only when they offer AVTransport (media renderers). Listeners are called on
 * the main thread.
 */
public class DlnaController {

    private static volatile DlnaController instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Device> devices = new ArrayList<>();
    private final List<DeviceListener> deviceListeners = new ArrayList<>();
    private final List<ReadyListener> readyListeners = new ArrayList<>();
    private ControlPoint controlPoint;
    private Device currentDevice;

    public static DlnaController getInstance(Context context) {
        if (instance == null) {
            synchronized (DlnaController.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new DlnaController(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    private DlnaController(Context context) {
        UpnpServiceManager serviceManager = UpnpServiceManager.getInstance();
        serviceManager.setConnectedCallback(this::onServiceConnected);
        serviceManager.startService(context);
    }

    private void onServiceConnected() {
        AndroidUpnpService upnpService = UpnpServiceManager.getInstance().getUpnpService();
        controlPoint = upnpService.getControlPoint();
        Registry registry = upnpService.getRegistry();
        registry.addListener(new DefaultRegistryListener() {
            @Override
            public void deviceAdded(Registry registry, Device device) {
                mainHandler.post(() -> addDevice(device));
            }

            @Override
            public void deviceRemoved(Registry registry, Device device) {
                mainHandler.post(() -> removeDevice(device));
            }
        });
        // Devices found before the listener was in place.
        for (Device device : registry.getDevices()) {
            addDevice(device);
        }
        List<ReadyListener> ready = new ArrayList<>(readyListeners);
        readyListeners.clear();
        for (ReadyListener listener : ready) {
            listener.onReady();
        }
    }

    private void addDevice(Device device) {
        if (device.findService(new UDAServiceType("AVTransport")) == null || devices.contains(device)) {
            return;
        }
        devices.add(device);
        for (DeviceListener listener : new ArrayList<>(deviceListeners)) {
            listener.onDeviceAdded(device);
        }
    }

    private void removeDevice(Device device) {
        if (!devices.remove(device)) {
            return;
        }
        if (device.equals(currentDevice)) {
            currentDevice = null;
        }
        for (DeviceListener listener : new ArrayList<>(deviceListeners)) {
            listener.onDeviceRemoved(device);
        }
    }

    /**
     * Searches again; before the service is connected the search it starts on connecting stands.
     */
    public void search() {
        if (controlPoint != null) {
            controlPoint.search();
        }
    }

    public List<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    public Device getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(Device device) {
        this.currentDevice = device;
    }

    /**
     * The control point that sends actions to the devices, null until the service is connected.
     */
    public ControlPoint getCastDevice() {
        return controlPoint;
    }

    /**
     * Called once, when the service is connected, or at once if it already is.
     */
    public void addReadyListener(ReadyListener listener) {
        if (controlPoint != null) {
            listener.onReady();
        } else {
            readyListeners.add(listener);
        }
    }

    public void addDeviceListener(DeviceListener listener) {
        deviceListeners.add(listener);
    }

    public void removeDeviceListener(DeviceListener listener) {
        deviceListeners.remove(listener);
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface DeviceListener {
        void onDeviceAdded(Device device);

        void onDeviceRemoved(Device device);
    }
}
