/*
 * Handles the USB permission result broadcast. It records the outcome in the owner's UsbState as 3
 * when granted or 4 when denied, then posts the connect task to the owner's handler, so the
 * connection attempt runs after the state is updated.
 */
package app.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

public final class UsbPermissionReceiver extends BroadcastReceiver {

  public final SerialConnectTask task;
  public final MeasureFragment owner;

  public UsbPermissionReceiver(MeasureFragment frg, SerialConnectTask task) {
    super();
    owner = frg;
    this.task = task;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String ACTION_USB_PERMISSION = "com.example.android.utmp_basic.GRANT_USB";
    // The action check ignores case; any other action is dropped with no state change.
    if (ACTION_USB_PERMISSION.equalsIgnoreCase(intent.getAction())) {
      boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false); // Whether the user granted USB access
      UsbState state = owner.usbState;
      if (granted) state.permission = 3;
      else state.permission = 4;
      owner.handler.post(task);
    }
  }
}
