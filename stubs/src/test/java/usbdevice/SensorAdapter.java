package usbdevice;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the hardware: a Silicon Labs USB serial adapter (vendor 10C4, product EA60 with one
 * port, EA70 with two) whose 1-Wire line holds a DS18B20 temperature sensor, nobody, or a short to
 * ground. It reads what the app writes through Robolectric's shadow UsbDeviceConnection and answers
 * as that hardware would: a reset (0xF0 at 9600 baud) comes back changed by the presence pulse, and
 * each bit slot (0xFF or 0x00 at 115200 baud) comes back as the line held it.
 */
public final class SensorAdapter {
    public static final int SENSOR = 0;
    public static final int EMPTY = 1;
    public static final int SHORTED = 2;
    private static int plugged;

    public final int line;
    public final UsbDevice device;
    /** Family code 0x28, a serial number, CRC. */
    public final byte[] rom = new byte[8];
    /** Temperature LSB and MSB, TH, TL, configuration, three reserved bytes, CRC; 85 °C at power-up. */
    public final byte[] scratchpad = {0x50, 0x05, 0x4B, 0x46, 0x7F, (byte) 0xFF, 0x0C, 0x10, 0};
    public volatile float temperature;
    public volatile boolean connected;
    private volatile boolean busy;
    private volatile InputStream outgoing;
    private volatile InputStream incoming;

    private byte[] sending;
    private int sentBits;
    private int command;
    private int commandBits;
    private int phase;
    private int written;

    public SensorAdapter(int line, int product, float temperature) {
        this.line = line;
        this.temperature = temperature;
        int number = ++plugged;
        UsbInterface[] interfaces = new UsbInterface[product == 0xEA70 ? 2 : 1];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = new UsbInterface(i, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
            interfaces[i].setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81 + 2 * i, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01 + 2 * i, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        }
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(interfaces);
        device = new UsbDevice.Builder("/dev/bus/usb/001/" + (100 + number), 0x10C4, product, 0, 0, 0,
                "Silicon Labs", "CP210x", "1.00", new UsbConfiguration[] {configuration}, "000" + number,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "000" + number;
                    }
                });
        rom[0] = 0x28;
        for (int i = 1; i < 7; i++) {
            rom[i] = (byte) (number * 37 + i * 11);
        }
        rom[7] = crc(rom, 7);
    }

    /** The ROM as the app shows it: its bytes in the order read, in hex. */
    public String romText() {
        StringBuilder text = new StringBuilder();
        for (byte b : rom) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    /** Plugs the adapter into the phone. */
    public void attach() {
        AdapterHost.adapters.put(device.getDeviceName(), this);
        manager().addOrUpdateUsbDevice(device, false);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Unplugs it. */
    public void detach() {
        manager().removeUsbDevice(device);
        AdapterHost.adapters.remove(device.getDeviceName());
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private static ShadowUsbManager manager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
    }

    /**
     * Lets the app run for the given milliseconds of the main looper's clock. Before each tick the
     * app's serial reader and the adapters settle, as they would within a tick on a phone.
     */
    public static void run(long millis) throws InterruptedException, IOException {
        ShadowLooper looper = Shadow.extract(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 10) {
            long end = System.currentTimeMillis() + 2000;
            while (!(settled() && settled()) && System.currentTimeMillis() < end) {
                Thread.sleep(1);
            }
            looper.idleFor(Duration.ofMillis(10));
        }
    }

    private static boolean settled() throws InterruptedException, IOException {
        Thread.sleep(1);
        for (SensorAdapter adapter : AdapterHost.adapters.values()) {
            if (adapter.busy || adapter.connected && (adapter.outgoing.available() > 0 || adapter.incoming.available() > 0)) {
                return false;
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.equals("SerialReader") || name.equals("SensorAdapter")) && thread.getState() == Thread.State.RUNNABLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Serves a connection that the app opened, until the app closes its port. Robolectric's pipes
     * wake a waiting reader only when notified, so what the app writes is polled for, and the app's
     * read is woken after each answer.
     */
    void serve(UsbDeviceConnection connection) {
        busy = true;
        Thread thread = new Thread(() -> {
            ShadowUsbDeviceConnection usb = Shadow.extract(connection);
            InputStream in = null;
            try {
                while (ReflectionHelpers.getField(usb, "dataListener") == null) {
                    Thread.sleep(1);
                }
                Object request = ReflectionHelpers.getField(ReflectionHelpers.getField(usb, "dataListener"), "this$0");
                PipedInputStream answers = ReflectionHelpers.getField(request, "incomingDataPipedInputStream");
                in = usb.getOutgoingDataStream();
                incoming = answers;
                outgoing = in;
                connected = true;
                while (ReflectionHelpers.getField(usb, "dataListener") != null) {
                    if (in.available() == 0) {
                        Thread.sleep(1);
                        continue;
                    }
                    busy = true;
                    int b = in.read();
                    if (b == 0xF0) {
                        // A character at 9600 baud takes about a millisecond.
                        Thread.sleep(1);
                    }
                    usb.writeIncomingData(new byte[] {answer(b)});
                    synchronized (answers) {
                        answers.notifyAll();
                    }
                    busy = false;
                }
            } catch (Exception closed) {
                // The app closed the port.
            }
            if (outgoing == in) {
                busy = false;
                connected = false;
            }
        }, "SensorAdapter");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized byte answer(int written) {
        if (line == SHORTED) {
            return 0;
        }
        if (written == 0xF0) {
            if (line == EMPTY) {
                return (byte) 0xF0;
            }
            sending = null;
            phase = 0;
            commandBits = 0;
            command = 0;
            return (byte) 0xE0;
        }
        if (line == EMPTY) {
            return (byte) written;
        }
        return slot(written == 0xFF) ? (byte) written : (byte) 0xFC;
    }

    /** One bit slot of the sensor; returns the line's level in it. */
    private boolean slot(boolean one) {
        if (sending != null) {
            boolean bit = (sending[sentBits / 8] >> (sentBits % 8) & 1) == 1;
            if (++sentBits == sending.length * 8) {
                sending = null;
            }
            return one && bit;
        }
        if (one) {
            command |= 1 << commandBits;
        }
        if (++commandBits == 8) {
            received(command);
            command = 0;
            commandBits = 0;
        }
        return one;
    }

    /** Phases: 0 the ROM command, 1 the function command, 2 the scratchpad bytes written, 3 done. */
    private void received(int value) {
        switch (phase) {
            case 0:
                if (value == 0x33) {
                    send(rom);
                    phase = 3;
                } else {
                    // Only Read ROM (0x33) and Skip ROM (0xCC) are answered here. A real DS18B20
                    // also answers Match ROM, Search ROM and Alarm Search; here any of these just
                    // leaves the sensor silent until the next reset.
                    phase = value == 0xCC ? 1 : 3;
                }
                break;
            case 1:
                // Only Convert T, Read Scratchpad and Write Scratchpad act here; a real DS18B20's
                // Copy Scratchpad, Recall E2 and Read Power Supply are ignored.
                phase = 3;
                if (value == 0x44) {
                    convert();
                } else if (value == 0xBE) {
                    scratchpad[8] = crc(scratchpad, 8);
                    send(scratchpad);
                } else if (value == 0x4E) {
                    phase = 2;
                    written = 0;
                }
                break;
            case 2:
                scratchpad[2 + written] = (byte) (written == 2 ? value & 0x60 | 0x1F : value);
                if (++written == 3) {
                    phase = 3;
                }
                break;
            default:
                break;
        }
    }

    private void send(byte[] bytes) {
        sending = bytes.clone();
        sentBits = 0;
    }

    /** Converts at the configured resolution: the bits below it stay 0. */
    private void convert() {
        // The conversion finishes at once here, whereas a real DS18B20 takes up to 750 ms at 12
        // bits and answers read slots with 0 until it is done.
        int resolution = (scratchpad[4] >> 5 & 3) + 9;
        int raw = Math.round(temperature * 16) & ~((1 << (12 - resolution)) - 1);
        scratchpad[0] = (byte) raw;
        scratchpad[1] = (byte) (raw >> 8);
    }

    /** The Dallas 1-Wire CRC-8 of the first bytes. */
    static byte crc(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            int b = data[i];
            for (int j = 0; j < 8; j++) {
                boolean mix = ((crc ^ b) & 1) != 0;
                crc >>= 1;
                if (mix) {
                    crc ^= 0x8C;
                }
                b >>= 1;
            }
        }
        return (byte) crc;
    }
}
