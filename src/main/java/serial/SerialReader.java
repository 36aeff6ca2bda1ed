/*
 * Runs on its own thread, reading the port one byte at a time. Each byte that ends a reset sets
 * the probe's mode. After a presence answer, the probe's state is run as a 1-Wire command and
 * replaced by the state that follows it. Writes go out through the probe's writeBits and are read
 * back by this thread, so the probe's fields are the state shared with the code that posts writes.
 * finish stops the thread and blocks until it has left the port.
 */
package serial;

import app.usb.Measurement;
import app.usb.UsbProbe;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads what the port returns and drives the probe: 1-Wire over a UART. Each reset that sendPoll
 * writes at 9600 baud comes back as 0xF0 when nobody answered, as 0x00 when the line is held low,
 * and as another value when a sensor gave its presence pulse. The sensor is then served the probe's
 * step at 115200 baud, one byte per bit: every byte written comes back, and reading a bit is
 * writing 0xFF, which stays 0xFF for a 1.
 */
public final class SerialReader extends Thread {
    /**
     * Set to STOPPED, under lock, only when run ends; finish waits on lock for that.
     */
    public final AtomicReference<ReaderState> state = new AtomicReference<>(ReaderState.RUNNING);
    public final Object lock = new Object();
    public final UsbSerialPort port;
    public final UsbProbe probe;
    /**
     * One-byte buffer reused by next; only this thread reads into it.
     */
    private final byte[] received = new byte[1];

    public SerialReader(UsbSerialPort port, UsbProbe probe) {
        super("SerialReader");
        this.port = port;
        this.probe = probe;
    }

    @Override
    public void run() {
        try {
            while (state.get() == ReaderState.RUNNING) {
                int answer = next();
                probe.writeDone = 0;
                // Example: 0xF0 gives mode 4 and state 1, and 0x00 gives mode 3 and state 1. Any
                // other answer, such as 0xE0, gives mode 5 and runs the step.
                probe.mode = answer == 0xF0 ? 4 : answer == 0x00 ? 3 : 5;
                probe.state = probe.mode == 5 ? step(probe.state) : 1;
            }
        } catch (IOException e) {
            // The port was closed or finish() interrupted the read.
        }
        // Set and announced under the same lock that finish waits on, so finish cannot miss the
        // wakeup.
        synchronized (lock) {
            state.set(ReaderState.STOPPED);
            lock.notifyAll();
        }
    }

    /** Ends the reading and waits until the thread is done with the port. */
    public void finish() {
        // The state stays RUNNING, so run leaves its loop only when the port read throws.
        interrupt();
        synchronized (lock) {
            // Rechecking state handles both an early wakeup and a thread that had already stopped
            // before this call.
            while (state.get() != ReaderState.STOPPED) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // If this waiting thread is interrupted, it returns without the reader having
                    // stopped.
                    return;
                }
            }
        }
    }

    /** Runs the probe's step with the sensor and returns the state that follows it. */
    private int step(int step) throws IOException {
        Measurement measure = probe.measurement;
        // Each step switches to the fast bit-slot rate, because sendPoll writes the reset at 9600.
        port.setParameters(115200, 8, 1, 0);
        switch (step) {
            case 2: // Read ROM
                send(0x33);
                StringBuilder rom = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    // The eight ROM bytes in the order read, two hex digits each: 0x28 appends 28.
                    rom.append(String.format("%02X", send(0xFF)));
                }
                measure.rom = rom.toString();
                return 1;
            case 3: // Skip ROM, Convert T
                send(0xCC);
                send(0x44);
                // Unlike the other steps, this leaves state 4 for the probe.
                return 4;
            case 5: // Skip ROM, Read Scratchpad
                send(0xCC);
                send(0xBE);
                byte[] pad = new byte[9];
                for (int i = 0; i < pad.length; i++) {
                    pad[i] = (byte) send(0xFF);
                }
                // Little-endian raw count in sixteenths: bytes 0x58, 0x01 give 0x0158 = 344, so
                // 21.5. The short cast keeps negatives: 0x5E, 0xFF give -162, so -10.125.
                measure.temperature = (short) (pad[1] << 8 | pad[0] & 0xFF) / 16f;
                // Stores the scratchpad's alarm and configuration bytes into measure.
                configure(measure, pad[2], pad[3], pad[4]);
                measure.date = new Date();
                return 1;
            case 6: // Skip ROM, Write Scratchpad
                // toBytes must give at least three bytes, since the first three are used below.
                byte[] config = measure.toBytes();
                send(0xCC);
                send(0x4E);
                for (byte b : config) {
                    send(b);
                }
                // Records what was written, not a read-back from the sensor.
                configure(measure, config[0], config[1], config[2]);
                return 1;
            default:
                return 1;
        }
    }

    private static void configure(Measurement measure, byte high, byte low, byte config) {
        measure.alarmHigh = high;
        measure.alarmLow = low;
        // Bits 5 and 6 of the configuration plus 9: 0x7F gives 3 + 9 = 12 bits, and 0x1F gives 9.
        measure.resolution = (config >> 5 & 3) + 9;
    }

    /**
     * Writes a byte as eight bit slots and returns what the line held in them. The step that
     * writeBits posts replaces the one pending, so one step follows a whole exchange.
     */
    private int send(int value) throws IOException {
        probe.handler.removeCallbacks(probe.stepTask);
        probe.writeBits((byte) value);
        int read = 0;
        for (int i = 0; i < 8; i++) {
            // Slots are least significant first. Slots read back as FF, 00 and then six FF give
            // 0xFD.
            if (next() == 0xFF) {
                read |= 1 << i;
            }
        }
        return read;
    }

    private int next() throws IOException {
        // Any count other than one byte, including none, ends run through the IOException.
        if (port.read(received, 0) != 1) {
            throw new IOException("Nothing read");
        }
        // Masked so bytes come out as 0 to 255, letting 0xF0 and 0xFF compare as ints.
        return received[0] & 0xFF;
    }
}
