/*
 * Drives the measuring screen against a simulated CP210x adapter. Each test plugs in a
 * SensorAdapter, lets the app open it, and advances the main looper with SensorAdapter.run. It
 * then checks the status text or the screen's probe and USB state. Changing the adapter's
 * temperature field mid-test changes what the next conversion reports.
 */
package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import usbdevice.AdapterHost;
import usbdevice.SensorAdapter;

public class MeasureTest extends AppTest {
    @Test
    public void allowedAdapterShowsTheSensorsTemperatureAndRom() throws Exception {
        SensorAdapter adapter = new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 21.5f);
        start(adapter);
        assertTrue(AdapterHost.asked());
        AdapterHost.answer(true);
        SensorAdapter.run(2500);
        // Worked: 21.5 × 16 = 344 at the sensor's power-up 12-bit setting keeps every bit, and 344
        // / 16 shows as 21.50.
        assertEquals("21.50 °C", status());
        assertEquals(adapter.romText(), this.<MeasureFragment>screen().infoView.getText().toString());

        // The next conversion picks this up: −10.25 × 16 = −164, stored as the bytes 0x5C 0xFF.
        adapter.temperature = -10.25f;
        SensorAdapter.run(3000);
        assertEquals("-10.25 °C", status());

        // Detection on a new attach is ignored while busy.
        new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 0).attach();
        SensorAdapter.run(100);
        assertFalse(AdapterHost.asked());
        // The screen still holds the first adapter's device, so the second attach never took it
        // over.
        assertEquals(adapter.device.getDeviceId(), this.<MeasureFragment>screen().usbState.deviceId);
    }

    @Test
    public void deniedAdapterIsNotOpened() throws Exception {
        SensorAdapter adapter = new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 21.5f);
        start(adapter);
        AdapterHost.answer(false);
        SensorAdapter.run(2500);
        assertFalse(adapter.connected);
        assertNull(this.<MeasureFragment>screen().probe.port);
        assertEquals("None", status());
    }

    @Test
    public void emptyLineIsMissingAndShortedLineIsGround() throws Exception {
        SensorAdapter empty = new SensorAdapter(SensorAdapter.EMPTY, 0xEA60, 0);
        measure(empty);
        // An EMPTY line echoes the reset byte 0xF0 unchanged, so no presence pulse is seen.
        assertEquals("Missing", status());
        close();
        empty.detach();

        measure(new SensorAdapter(SensorAdapter.SHORTED, 0xEA60, 0));
        // A SHORTED line answers every byte, reset or bit slot, with 0.
        assertEquals("Ground", status());
    }

    @Test
    public void pauseClosesThePortAndResumeMeasuresAgain() throws Exception {
        SensorAdapter adapter = new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 21.5f);
        measure(adapter);
        assertTrue(adapter.connected);

        app.pause();
        SensorAdapter.run(100);
        MeasureFragment screen = screen();
        assertEquals(2, screen.probe.mode);
        assertNull(screen.probe.port);
        assertFalse(adapter.connected);

        adapter.temperature = 30;
        app.resume();
        SensorAdapter.run(2500);
        assertTrue(adapter.connected);
        assertEquals("30.00 °C", status());
    }
}
