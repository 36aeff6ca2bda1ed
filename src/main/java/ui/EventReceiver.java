/*
 * Refreshes the device list for any intent it gets; kind is stored, but onReceive ignores both it
 * and the action.
 */
package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.usb.DeviceListFragment;

/** A USB device came or went: the device list is built again. */
public final class EventReceiver extends BroadcastReceiver {
    public final int kind;
    public final DeviceListFragment fragment;

    public EventReceiver(int kind, DeviceListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshDevices();
    }
}
