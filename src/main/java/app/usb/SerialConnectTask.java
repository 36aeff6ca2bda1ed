/*
 * Runnable whose mode picks an action on the owning MeasureFragment's probe. Mode 0 opens the port
 * and installs a new UsbProbe on it, 1 stops the probe with code 2 unless its mode is 1, and any
 * other mode stops it with code 1.
 */
package app.usb;

import com.hoho.android.usbserial.driver.UsbSerialPort;

public final class SerialConnectTask implements Runnable {

  public final MeasureFragment owner;
  public final int mode;

  public SerialConnectTask(MeasureFragment frg, int mode) {
    this.mode = mode;
    owner = frg;
  }

  @Override
  public final void run() { switch (mode) {
    case 0: {
      UsbState state = owner.usbState;
      if (state == null) break;
      if (owner.isBusy()) break;
      try {
        UsbSerialPort port = state.openPort();
        // Any previous probe is stopped before being replaced; broadcastEnabled is set even when
        // openPort returns null.
        if (owner.probe != null) owner.probe.stop(1);
        if (port != null) {
          owner.probe = new UsbProbe();
          owner.probe.port = port;
          owner.probe.attach(owner);
        }
        owner.broadcastEnabled = true;
      } catch (PortOpenException e) {
        owner.probe.stop(1);
      } catch (Exception e) {
        UsbProbe u = owner.probe;
        u.mode = 1;
        u.publish();
      }
    } break;

    case 1: {
      UsbProbe u = owner.probe;
      if (u != null) {
        if (u.mode != 1) {
          u.stop(2);
        }
      }
    } break;

    default: {
      if (owner.probe != null) owner.probe.stop(1);
    } break;
  }}
}
