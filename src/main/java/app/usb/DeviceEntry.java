/*
 * Pairs a USB device with the serial driver probed for it; the adapter and the fragment treat a
 * null driver as an unsupported device.
 */
package app.usb;

import android.hardware.usb.UsbDevice;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

public final class DeviceEntry {
  public final UsbSerialDriver driver;
  public final UsbDevice device;

  public DeviceEntry(UsbSerialDriver driverArg, UsbDevice deviceArg) {
    driver = driverArg;
    device = deviceArg;
  }
}
