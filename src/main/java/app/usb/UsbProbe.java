/*
 * Runs a poll cycle on one serial port and reports the latest reading to MeasureFragment. attach()
 * sets the port to 9600 baud, 8 data bits, 1 stop bit and parity 0, starts a SerialReader, sets
 * state 2 and nextState 3, and sends a poll. Each poll or bit write posts stepTask 300 ms later;
 * its run() publishes and calls advance(), which polls again or posts pollTask after 800 ms.
 * stop() ends the cycle, and publish() works out any pending resolution change and broadcasts the
 * reading.
 */
package app.usb;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import broadcast.LocalBroadcasts;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import enums.Ordinals;

import serial.ReaderState;
import serial.SerialReader;

import ui.CompatActivity;

import java.io.IOException;

public final class UsbProbe {
    public final Measurement measurement = new Measurement();
    /**
     * Tasks run on the looper of the thread that constructs the probe.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    public UsbSerialPort port;
    public final ProbeTask stepTask;
    public MeasureFragment fragment;
    public final ProbeTask pollTask;
    public SerialReader reader;

    public int state;
    public int nextState;

    public int writeDone;
    public int bytesWritten;

    public int mode;
    public int pendingBytes;
    public int resolutionBits = 0;
    public byte[] buffer;

    public UsbProbe() {
        stepTask = new ProbeTask(this, 0);
        pollTask = new ProbeTask(this, 1);
        mode = 1;
        // fragment is still null here, so this call only clears rom and date for mode 1 and sends
        // nothing.
        publish();
    }

    public final void attach(MeasureFragment fragment) {
        this.fragment = fragment;

        // only attempt to attach port if any
        UsbSerialPort port = this.port;
        if (port != null) {
            try {
                port.setParameters(9600, 8, 1, 0);
                reader = new SerialReader(this.port, this);
                reader.start();

                state = 2;
                nextState = 3;
                sendPoll();
            } catch (Exception e) {
                // Any setup failure, including one from the reader, tears everything down with
                // mode 1.
                stop(1);
            }
        }
    }

    public final void stop(int rc) {
        // remove possible pending tasks
        handler.removeCallbacks(pollTask);
        handler.removeCallbacks(stepTask);

        // interrupt read loop
        if (reader != null) {
            ReaderState state;
            // Moves the reader from RUNNING to STOPPING and wakes it under its lock. The loop
            // retries only while the state still reads RUNNING, so a reader already past RUNNING
            // goes straight to finish() without a wake-up.
            do {
                state = ReaderState.RUNNING;
                if (reader.state.compareAndSet(state, ReaderState.STOPPING)) {
                    synchronized (reader.lock) {
                        reader.lock.notifyAll();
                        break;
                    }
                }
            } while (reader.state.get() == state);

            reader.finish();
        }
        reader = null;

        // close port
        UsbSerialPort port = this.port;
        if (port != null) {
            try {
                port.close();
            } catch (IOException ignored) {
            }
            this.port = null;
        }
        // The final mode is published after cleanup so that listeners see it.
        mode = rc;
        publish();
    }

    /**
     * When the ordinal is 0, state moves to nextState and nextState resets to 1, or state becomes
     * 3 if nextState is already 1; a poll follows. When the ordinal is 3, state becomes 5 and
     * pollTask is posted after 800 ms. Any other ordinal schedules nothing from here.
     */
    public final void advance() {
        switch (Ordinals.ordinal(state)) {
            case 0:
                int step = nextState;
                if (step != 1) {
                    state = step;
                    nextState = 1;
                } else {
                    state = 3;
                }
                sendPoll();
                break;
            case 3:
                state = 5;
                handler.postDelayed(pollTask, 800L);
                break;
        }
    }

    public final void sendPoll() {
        byte[] poll = new byte[] { -16 };
        // bytesWritten restarts at 1 for each poll, and writeBits() adds 8 for each byte it sends.
        bytesWritten = 1;
        try {
            UsbSerialPort port = this.port;
            port.setParameters(9600, 8, 1, 0);
            port.write(poll, 500);
            writeDone = 1;
        } catch (IOException e) {
            mode = 1;
            publish();
        } catch (NullPointerException e) {
            stop(1);
        }
        handler.postDelayed(stepTask, 300L);
    }

    /**
     * Sends one byte as eight bytes, least significant bit first, with 0xFF for a 1 bit and 0x00
     * for a 0 bit. Example: 0x05 becomes FF 00 FF 00 00 00 00 00.
     */
    public final void writeBits(byte b) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; ++i) {
            boolean bitValue = (1 << i & b) > 0;
            bytes[i] = bitValue ? (byte) -1 : 0;
        }
        try {
            port.write(bytes, 500);
            bytesWritten += 8;
        } catch (IOException e) {
            mode = 1;
            publish();
        } catch (NullPointerException e) {
            stop(1);
        }
        handler.postDelayed(stepTask, 300L);
    }

    public final void publish() {
        // Only mode 5 keeps rom and date; every other mode clears them, so DataValid is false.
        boolean p = mode == 5;
        Measurement measure = measurement;
        if (!p) {
            measure.rom = null;
            measure.date = null;
        }

        if (p) {
            int r = resolutionBits;
            // When resolutionBits is 9 to 12, a config copy of the measurement gets that
            // resolution and is dropped if it then equals the measurement. Example: with the
            // measurement at 12, resolutionBits 10 keeps a config at 10, while resolutionBits 12
            // clears it.
            if (r >= 9 && r <= 12) {
                if (measure.resolutionConfig == null) {
                    measure.resolutionConfig = new SensorConfig(measure);
                }
                // update resolutionConfig
                SensorConfig cfg = measure.resolutionConfig;
                if (r < 9 || r > 12) {
                    throw new IllegalArgumentException();
                }
                cfg.resolution = r;

                // clear resolutionConfig if not needed
                SensorConfig rc = measure.resolutionConfig;
                if (rc != null && rc.equals(measure)) {
                    measure.resolutionConfig = null;
                }
            }
            if (measure.resolutionConfig != null) {
                // A pending config sets nextState 6, which advance() applies the next time it
                // takes its ordinal-0 branch.
                nextState = 6;
            }
        }

        MeasureFragment measureFragment = fragment;
        if (measureFragment != null && measureFragment.broadcastEnabled) {
            CompatActivity activity = measureFragment.g();
            if (activity != null) {
                Intent intent = new Intent("com.example.android.utmp_basic.UI_UPDATE");

                // Temperature, ROM and Date are added only when both rom and date are set.
                intent.putExtra("DataValid", measure.rom != null & measure.date != null);
                if ((measure.rom != null) & (measure.date != null)) {
                    intent.putExtra("Temperature", measure.temperature);
                    intent.putExtra("ROM", measure.rom);
                    intent.putExtra("Date", measure.date);
                }
                LocalBroadcasts.get(activity).send(intent);
            }
        }
    }
}
