/*
 * Checks the options menu against a simulated sensor. It covers the units toggle and whether the
 * choice survives recreating the activity, and the resolution dialog writing the sensor's
 * configuration byte. It also checks which items are enabled before and after a probe is found.
 */
package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;

import eu.perpro.android.utmp_basic.MainActivity;
import eu.perpro.android.utmp_basic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import usbdevice.AdapterHost;
import usbdevice.SensorAdapter;

public class MenuTest extends AppTest {
    /**
     * Opens a fresh resolution dialog on each call, so the second call in
     * resolutionIsWrittenToTheSensor shows the choice kept after the write.
     */
    private AlertDialog resolutionDialog() {
        shadowOf(app.get()).clickMenuItem(R.id.resolution);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void unitsToggleAndSurviveARestart() throws Exception {
        measure(new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 25));
        assertEquals("25.00 °C", status());

        shadowOf(app.get()).clickMenuItem(R.id.units);
        SensorAdapter.run(1500);
        // 25 °C × 9 / 5 + 32 = 77 °F.
        assertEquals("77.00 °F", status());

        // The unit choice must survive recreating the activity.
        app.recreate();
        SensorAdapter.run(2500);
        assertEquals("77.00 °F", status());

        shadowOf(app.get()).clickMenuItem(R.id.units);
        SensorAdapter.run(1500);
        assertEquals("25.00 °C", status());
    }

    @Test
    public void resolutionIsWrittenToTheSensor() throws Exception {
        SensorAdapter adapter = new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 25.3f);
        measure(adapter);
        // 25.3 × 16 = 404.8 rounds to 405, and 405 / 16 = 25.3125 shows as 25.31.
        assertEquals("25.31 °C", status());

        AlertDialog dialog = resolutionDialog();
        assertEquals("Probe resolution", shadowOf(dialog).getTitle().toString());
        // Item 3 is checked while the sensor's configuration byte 0x7F sets 12 bits.
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        SensorAdapter.run(4500);
        // Item 0 writes configuration 0x1F, which is 9 bits: the next conversion clears the low
        // three bits, so 405 becomes 400, shown as 25.00 °C.
        assertEquals(0x1F, adapter.scratchpad[4]);
        assertEquals("25.00 °C", status());
        assertEquals(null, this.<MeasureFragment>screen().probe.measurement.resolutionConfig);
        assertEquals(0, resolutionDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void menuFollowsTheProbe() throws Exception {
        start(new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 25));
        SensorAdapter.run(100);
        Menu menu = MainActivity.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.detect).isEnabled());
        assertFalse(menu.findItem(R.id.units).isEnabled());
        assertFalse(menu.findItem(R.id.resolution).isEnabled());
        assertEquals(null, menu.findItem(R.id.enable_notifications));

        AdapterHost.answer(true);
        SensorAdapter.run(2500);
        assertFalse(menu.findItem(R.id.detect).isEnabled());
        assertTrue(menu.findItem(R.id.units).isEnabled());
        assertTrue(menu.findItem(R.id.resolution).isEnabled());
    }
}
