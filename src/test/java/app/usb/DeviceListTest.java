/*
 * Drives the device list with simulated adapters. It covers several adapters being listed and one
 * measured after a tap, the list following attach and detach down to its empty view, and the
 * notification and detection that follow an attach.
 */
package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import eu.perpro.android.utmp_basic.MainActivity;
import eu.perpro.android.utmp_basic.R;

import org.junit.Test;

import usbdevice.AdapterHost;
import usbdevice.SensorAdapter;

public class DeviceListTest extends AppTest {
    /**
     * Builds a row's view through the adapter and joins its two text lines, giving for example
     * Cp21xx, Vendor 10C4, Product EA60.
     */
    private String row(DeviceListFragment list, int position) {
        ListAdapter adapter = list.mList.getAdapter();
        View view = adapter.getView(position, null, list.mList);
        return ((TextView) view.findViewById(R.id.text1)).getText() + ", " + ((TextView) view.findViewById(R.id.text2)).getText();
    }

    @Test
    public void severalAdaptersAreListedAndTheTappedOneMeasured() throws Exception {
        SensorAdapter first = new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 20);
        SensorAdapter second = new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 22.5f);
        // Two adapters share product 0xEA60; the third uses 0xEA70.
        start(first, second, new SensorAdapter(SensorAdapter.SENSOR, 0xEA70, 0));
        DeviceListFragment list = screen();
        assertEquals(3, list.mList.getAdapter().getCount());
        assertEquals("Cp21xx, Vendor 10C4, Product EA60", row(list, 1));

        // The two 0xEA60 rows sit at positions 1 and 2, in the order of devices, so the position
        // is picked to hit second.
        int position = list.devices.get(0).device == second.device ? 1 : 2;
        list.mList.performItemClick(null, position, 0);
        // Lets the tap take effect: the measure screen takes over with the chosen device's id.
        SensorAdapter.run(100);
        MeasureFragment screen = screen();
        assertEquals(second.device.getDeviceId(), screen.usbState.deviceId);
        AdapterHost.answer(true);
        // The reading of second, 22.5, must appear formatted as 22.50 °C.
        SensorAdapter.run(2500);
        assertEquals("22.50 °C", status());
    }

    @Test
    public void listFollowsAttachAndDetach() throws Exception {
        SensorAdapter first = new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 20);
        SensorAdapter second = new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 20);
        start(first, second);
        DeviceListFragment list = screen();

        SensorAdapter third = new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 20);
        third.attach();
        // Gives the attach broadcast time to reach the list, which then grows by one row.
        SensorAdapter.run(100);
        assertEquals(4, list.mList.getAdapter().getCount());

        third.detach();
        SensorAdapter.run(100);
        assertEquals(3, list.mList.getAdapter().getCount());

        first.detach();
        second.detach();
        SensorAdapter.run(100);
        // With every adapter gone, the list is empty and the standard empty view shows its text.
        assertEquals(0, list.devices.size());
        assertEquals(View.VISIBLE, list.mStandardEmptyView.getVisibility());
        assertEquals("<no devices>", list.mStandardEmptyView.getText().toString());

        // A manual refresh with nothing attached keeps the list empty.
        shadowOf(app.get()).clickMenuItem(R.id.refresh);
        assertEquals(0, list.devices.size());
    }

    @Test
    public void attachPostsTheNotificationAndRunsDetection() throws Exception {
        // No adapter at start, so the later attach is the only one.
        MainActivity activity = start();
        new SensorAdapter(SensorAdapter.SENSOR, 0xEA60, 20).attach();
        SensorAdapter.run(100);
        // The attach broadcast started detection, which asked for USB permission.
        assertTrue(AdapterHost.asked());

        // The attach notification uses id 0, carries the app name and text, cancels itself when
        // tapped, and opens MainActivity.
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("USB Thermometer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("USB device attached", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
