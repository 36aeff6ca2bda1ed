/*
 * Finds the USB device chosen by deviceId, gets access to it and opens its first serial port.
 * openPort is meant to be called again after the GRANT_USB broadcast answers. The permission field
 * records where the request stands, so a denial (4) stops further prompts and a grant (3) skips
 * the system check. The constructor reads MainActivity.instance, which must already be set.
 */
package app.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import eu.perpro.android.utmp_basic.MainActivity;

import java.io.IOException;

/**
 * The app's USB state. permission: 1 device chosen, 2 waiting for permission, 3 granted, 4 denied.
 */
public final class UsbState {
    public int permission;
    public int deviceId;
    public UsbManager usbManager;

    public UsbState() {
        usbManager = MainActivity.instance.getApplicationContext().getSystemService(UsbManager.class);
    }

    /**
     * Opens the chosen device's port once access is granted; until then asks for it (the answer
     * comes as the GRANT_USB broadcast) and returns null, as it does for a denied or absent device.
     */
    public UsbSerialPort openPort() throws PortOpenException {
        UsbDevice device = null;
        // If several devices carried the id, the last one listed wins; no match leaves device
        // null.
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            if (candidate.getDeviceId() == deviceId) {
                device = candidate;
            }
        }
        // A device without a matching driver is treated like an absent one.
        UsbSerialDriver driver = device == null ? null : UsbSerialProber.getDefaultProber().probeDevice(device);
        if (driver == null) {
            return null;
        }
        // Example: with permission 1 and no system grant, the call asks once and sets 2. A later
        // call while still at 2 asks again.
        if (permission != 3 && !usbManager.hasPermission(device)) {
            if (permission != 4) {
                permission = 2;
                Context context = MainActivity.instance.getApplicationContext();
                // Explicit to this package, so only this app's receiver gets the answer.
                Intent intent = new Intent("com.example.android.utmp_basic.GRANT_USB").setPackage(context.getPackageName());
                // Mutable so the system can add the device and grant-result extras to the intent.
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
            }
            return null;
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            throw new PortOpenException();
        }
        // Only the driver's first port is used.
        UsbSerialPort port = driver.getPorts().get(0);
        try {
            port.open(connection);
        } catch (IOException e) {
            // Closes the connection the failed port leaves open before reporting the failure.
            connection.close();
            throw new PortOpenException();
        }
        return port;
    }
}
