/*
 * Sets up the single screen and relays the system's USB attach and detach broadcasts into
 * LocalBroadcasts, where the fragments listen. The static instance and toolbar give other classes
 * access to the live activity. The receiver is live from onCreate to onDestroy.
 */
package eu.perpro.android.utmp_basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.widget.Toolbar;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import app.usb.MeasureFragment;
import app.usb.UsbNotifier;

import broadcast.LocalBroadcasts;

import content.ReceiverCompat;

import ui.BaseActivity;

/**
 * The start: a toolbar as action bar above the measure screen. The system's USB attach and detach
 * broadcasts are handed on to the fragments, and an attached device is announced by a notification.
 */
public class MainActivity extends BaseActivity {
    /**
     * Read by UsbState, DialogBuilder and restored fragments; it holds the most recently created
     * activity.
     */
    public static MainActivity instance;
    public static Toolbar toolbar;

    public final BroadcastReceiver usbEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handed on first, so fragments see both attach and detach; LocalBroadcasts delivers
            // them later on the main thread.
            LocalBroadcasts.get(context).send(intent);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                // Only attach posts a notification, and its intent opens MainActivity.
                new UsbNotifier(context).showNotification(getString(R.string.app_name), "USB device attached",
                        new Intent(context, MainActivity.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first: the fragments that the framework restores read it when they are made.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would give two.
        if (savedInstanceState == null) {
            BackStackRecord transaction = new BackStackRecord(new FragmentManager(getFragmentManager()));
            // Tagged main; the tests find the screen by this tag.
            transaction.doAddOp(R.id.fragment, new MeasureFragment(), "main", 2);
            transaction.commitInternal(false);
        }
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Not exported on newer platforms. The USB broadcasts come from the system, which still
        // reaches the receiver.
        ReceiverCompat.register(this, usbEvents, filter);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so a destroyed activity gets no more USB events.
        unregisterReceiver(usbEvents);
        super.onDestroy();
    }
}
