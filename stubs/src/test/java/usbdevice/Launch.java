package usbdevice;

import android.app.Activity;

import app.usb.MeasureFragment;

import eu.perpro.android.utmp_basic.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity under Robolectric with a stand-in adapter plugged in, its sensor at the
 * temperature given as -Dtemperature (21.5 °C if none). The USB permission request is answered as a
 * user tapping Allow would; for some seconds the title, status line and info line are printed each
 * time they change. Run alone: mvn -q test -Dtest=Launch -Dtemperature=21.5
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, Float.parseFloat(System.getProperty("temperature", "21.5"))).attach();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shown = null;
        for (int i = 0; i < 60; i++) {
            MeasureFragment screen = (MeasureFragment) activity.getFragmentManager().findFragmentByTag("main");
            String now = MainActivity.toolbar.getTitle() + " | " + screen.statusView.getText() + " | " + screen.infoView.getText();
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            if (AdapterHost.asked()) {
                System.out.println("USB permission asked: Allow");
                AdapterHost.answer(true);
            }
            SensorAdapter.run(100);
        }
    }
}
