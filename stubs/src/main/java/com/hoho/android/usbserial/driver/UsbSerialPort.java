package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/** Stand-in for the USB serial library's port. */
public interface UsbSerialPort {
    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void write(byte[] src, int timeout) throws IOException;

    /** Blocks until data came (timeout 0) and returns how many bytes were read into dest. */
    int read(byte[] dest, int timeout) throws IOException;

    void close() throws IOException;
}
