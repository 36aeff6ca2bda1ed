package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the USB serial library's Silicon Labs CP210x driver: one port per interface, set up
 * with the chip's vendor requests, data over its bulk endpoints.
 */
public class Cp21xxSerialDriver implements UsbSerialDriver {
    public final List<UsbSerialPort> ports = new ArrayList<>();

    public Cp21xxSerialDriver(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            ports.add(new Port(device.getInterface(i)));
        }
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return ports;
    }

    public static final class Port implements UsbSerialPort {
        private static final int REQUEST_TYPE = 0x41;
        private static final int IFC_ENABLE = 0x00;
        private static final int SET_LINE_CTL = 0x03;
        private static final int SET_BAUDRATE = 0x1E;

        public final UsbInterface usbInterface;
        private UsbDeviceConnection connection;
        private UsbEndpoint in;
        private UsbEndpoint out;
        private UsbRequest request;

        public Port(UsbInterface usbInterface) {
            this.usbInterface = usbInterface;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            // There is no check for a port that is already open, which the library's open rejects
            // with an IOException.
            if (!connection.claimInterface(usbInterface, true)) {
                throw new IOException("Could not claim interface " + usbInterface.getId());
            }
            this.connection = connection;
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            request = new UsbRequest();
            if (!request.initialize(connection, in)) {
                throw new IOException("Could not set up reading");
            }
            control(IFC_ENABLE, 1, null);
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte[] rate = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
            control(SET_BAUDRATE, 0, rate);
            int stop = stopBits == 1 ? 0 : stopBits == 3 ? 1 : 2;
            control(SET_LINE_CTL, dataBits << 8 | parity << 4 | stop, null);
        }

        private void control(int request, int value, byte[] data) throws IOException {
            int length = data == null ? 0 : data.length;
            if (connection.controlTransfer(REQUEST_TYPE, request, value, usbInterface.getId(), data, length, 500) < 0) {
                throw new IOException("Control request " + request + " failed");
            }
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            // The whole buffer goes in one bulk transfer here; the library splits it into chunks.
            if (connection.bulkTransfer(out, src, src.length, timeout) != src.length) {
                throw new IOException("Write failed");
            }
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            ByteBuffer buffer = ByteBuffer.wrap(dest);
            // The timeout is ignored and every read waits on the queued UsbRequest; the library
            // does that only for timeout 0 and otherwise reads by a bulk transfer with that
            // timeout.
            if (!request.queue(buffer) || connection.requestWait() != request) {
                throw new IOException("Read failed");
            }
            return buffer.position();
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("Already closed");
            }
            try {
                control(IFC_ENABLE, 0, null);
            } finally {
                request.close();
                connection.releaseInterface(usbInterface);
                connection.close();
                connection = null;
            }
        }
    }
}
