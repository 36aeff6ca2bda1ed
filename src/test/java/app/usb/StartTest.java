/*
 * Starts the app with no adapter plugged in and checks the title, the idle status and the
 * no-devices toast, then checks that the detect item repeats that toast.
 */
package app.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import eu.perpro.android.utmp_basic.MainActivity;
import eu.perpro.android.utmp_basic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
    @Test
    public void startShowsTitleAndStatusAndDetectsNoDevice() {
        MainActivity activity = start();
        assertEquals("USB Thermometer 0.2.8", MainActivity.toolbar.getTitle().toString());
        assertEquals("None", status());
        assertEquals("no devices", ShadowToast.getTextOfLatestToast());

        // Cleared so the next check sees a toast from the detect item, not the one left over from
        // starting.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.detect);
        ShadowLooper.idleMainLooper();
        assertEquals("no devices", ShadowToast.getTextOfLatestToast());
    }
}
