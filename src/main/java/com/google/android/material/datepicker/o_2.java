package com.google.android.material.datepicker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import app.usb.PortOpenException;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import eu.perpro.android.utmp_basic.MainActivity;

import java.io.IOException;

/**
 * The app's USB state. a: 1 device chosen, 2 waiting for permission, 3 granted, 4 denied; b: the
 * USB device id; c: the UsbManager.
 */
public final class o_2 {
    public int a;
    public int b;
    public Object c;

    public o_2() {
        c = MainActivity.instance.getApplicationContext().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Opens device b's port once access is granted; until then asks for it (the answer comes as the
     * GRANT_USB broadcast) and returns null, as it does for a denied or absent device.
     */
    public UsbSerialPort a() throws PortOpenException {
        UsbManager manager = (UsbManager) c;
        UsbDevice device = null;
        for (UsbDevice candidate : manager.getDeviceList().values()) {
            if (candidate.getDeviceId() == b) {
                device = candidate;
            }
        }
        UsbSerialDriver driver = device == null ? null : UsbSerialProber.getDefaultProber().probeDevice(device);
        if (driver == null) {
            return null;
        }
        if (a != 3 && !manager.hasPermission(device)) {
            if (a != 4) {
                a = 2;
                Context context = MainActivity.instance.getApplicationContext();
                Intent intent = new Intent("com.example.android.utmp_basic.GRANT_USB").setPackage(context.getPackageName());
                manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
            }
            return null;
        }
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection == null) {
            throw new PortOpenException();
        }
        UsbSerialPort port = driver.getPorts().get(0);
        try {
            port.open(connection);
        } catch (IOException e) {
            connection.close();
            throw new PortOpenException();
        }
        return port;
    }
}
