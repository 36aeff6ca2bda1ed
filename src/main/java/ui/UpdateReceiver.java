/*
 * Updates the measure fragment's views from probe broadcasts, hands attach events to detection,
 * and then rebuilds the options menu.
 */
package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import app.usb.MeasureFragment;

import java.util.Locale;

/**
 * Shows what the probe publishes: the temperature in the chosen unit and the sensor's ROM, or the
 * probe's status without a valid reading. A device attached meanwhile runs detection.
 */
public final class UpdateReceiver extends BroadcastReceiver {
    public final int kind;
    public final MeasureFragment fragment;

    public UpdateReceiver(int kind, MeasureFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Attach returns early, with no view update and no menu rebuild.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            fragment.detectDevices();
            return;
        }
        if (intent.getBooleanExtra("DataValid", false)) {
            // The temperature arrives in Celsius, and unit value 1 converts it: 21.5 gives 70.70
            // °F, while 22.5 in Celsius shows as 22.50 °C.
            float celsius = intent.getFloatExtra("Temperature", 0);
            boolean fahrenheit = fragment.unitSettings.value == 1;
            // Locale.US keeps a dot as the decimal separator, as the tests expect.
            fragment.statusView.setText(String.format(Locale.US, "%.2f %s",
                    fahrenheit ? celsius * 9 / 5 + 32 : celsius, fahrenheit ? "°F" : "°C"));
            fragment.infoView.setText(intent.getStringExtra("ROM"));
        } else {
            fragment.refreshStatus(fragment.g());
        }
        CompatActivity activity = fragment.g();
        // g() may give null, in which case no menu is rebuilt.
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }
}
