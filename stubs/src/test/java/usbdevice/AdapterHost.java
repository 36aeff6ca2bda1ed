package usbdevice;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Stand-in for the phone's USB host side under Robolectric: a device that the app opens is joined to
 * its stand-in adapter, and a permission request waits for the user's answer.
 */
@Implements(UsbManager.class)
public class AdapterHost extends ShadowUsbManager {
    static final Map<String, SensorAdapter> adapters = new ConcurrentHashMap<>();
    private static UsbDevice askedFor;
    private static PendingIntent answerTo;

    @Implementation
    @Override
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        UsbDeviceConnection connection = super.openDevice(device);
        SensorAdapter adapter = adapters.get(device.getDeviceName());
        if (adapter != null) {
            adapter.serve(connection);
        }
        return connection;
    }

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent intent) {
        // No system dialog appears here as on a phone; the request waits for answer(), and a
        // second request replaces one not yet answered.
        askedFor = device;
        answerTo = intent;
    }

    @Resetter
    public static void forget() {
        adapters.clear();
        askedFor = null;
        answerTo = null;
    }

    /** Whether the app waits for the user to allow or deny USB access. */
    public static boolean asked() {
        return answerTo != null;
    }

    /** Answers the pending permission request as the user's tap on Allow or Deny in the system dialog would. */
    public static void answer(boolean allow) throws PendingIntent.CanceledException {
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        if (allow) {
            ((AdapterHost) org.robolectric.shadow.api.Shadow.extract(manager)).grantPermission(askedFor);
        }
        PendingIntent intent = answerTo;
        answerTo = null;
        intent.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, askedFor)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
    }

    /** The host's device ids: bus * 1000 + address, from the device's name /dev/bus/usb/BUS/ADDRESS. */
    @Implements(UsbDevice.class)
    public static class DeviceIds {
        @Implementation
        protected static int native_get_device_id(String name) {
            String[] parts = name.split("/");
            return Integer.parseInt(parts[4]) * 1000 + Integer.parseInt(parts[5]);
        }
    }
}
