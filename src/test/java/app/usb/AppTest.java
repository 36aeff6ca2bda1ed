/*
 * Base for app-level tests. It attaches simulated sensor adapters, starts MainActivity through
 * Robolectric, and gives subclasses the screen tagged main and its status text. Each test's
 * activity is torn down afterwards.
 */
package app.usb;

import eu.perpro.android.utmp_basic.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import usbdevice.AdapterHost;
import usbdevice.SensorAdapter;

/** Starts the app as a user would, with the given adapters plugged in, and closes it after the test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> app;

    MainActivity start(SensorAdapter... adapters) {
        // Adapters are attached before the activity starts, so start-up detection sees them.
        for (SensorAdapter adapter : adapters) {
            adapter.attach();
        }
        app = Robolectric.buildActivity(MainActivity.class).setup();
        return app.get();
    }

    /** Starts with the adapter plugged in, allows USB access and lets the first reading come. */
    void measure(SensorAdapter adapter) throws Exception {
        start(adapter);
        // Answers the USB permission prompt with a grant.
        AdapterHost.answer(true);
        SensorAdapter.run(2500);
    }

    @SuppressWarnings("unchecked")
    <T> T screen() {
        // Unchecked: the caller names the fragment type, DeviceListFragment or MeasureFragment,
        // whichever currently holds the tag.
        return (T) app.get().getFragmentManager().findFragmentByTag("main");
    }

    String status() {
        return this.<MeasureFragment>screen().statusView.getText().toString();
    }

    @After
    public void close() throws Exception {
        app.pause().stop().destroy();
        // Lets work left over from the teardown run before the next test.
        SensorAdapter.run(100);
    }
}
