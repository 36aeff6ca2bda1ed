package com.hoho.android.usbserial.driver;

import java.util.List;

/** Stand-in for the USB serial library's driver: one USB device and its serial ports. */
public interface UsbSerialDriver {
    List<UsbSerialPort> getPorts();
}
