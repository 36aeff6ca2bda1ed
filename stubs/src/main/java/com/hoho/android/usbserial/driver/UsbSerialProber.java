package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

/** Stand-in for the USB serial library's prober: picks a driver by vendor and product id. */
public class UsbSerialProber {
    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    /** Silicon Labs CP2102 (one port) and CP2105 (two ports); null for any other device. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        int product = device.getProductId();
        // Only these two products match here; the library's default prober knows many more chips
        // and devices.
        if (device.getVendorId() == 0x10C4 && (product == 0xEA60 || product == 0xEA70)) {
            return new Cp21xxSerialDriver(device);
        }
        return null;
    }
}
