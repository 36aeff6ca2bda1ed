/*
 * List adapter that renders each DeviceEntry as a driver-name line and a vendor/product id line.
 * It reads rows from the fragment's devices list, which is the list the fragment also passes in as
 * backing data. Changes from refreshDevices therefore show after notifyDataSetChanged.
 */
package app.usb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

import eu.perpro.android.utmp_basic.R;

import java.util.ArrayList;
import java.util.Locale;

import ui.BaseActivity;

public final class DeviceListAdapter extends ArrayAdapter<DeviceEntry> {
  public final DeviceListFragment fragment;

  public DeviceListAdapter(DeviceListFragment fragment, BaseActivity context, ArrayList<DeviceEntry> entries) {
    super(context, 0, entries);
    this.fragment = fragment;
  }

  @Override
  public final View getView(int position, View view, ViewGroup viewGroup) {
    DeviceEntry entry = fragment.devices.get(position);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    if (view == null) {
      view = inflater.inflate(R.layout.device_list_item, viewGroup, false);
    }
    TextView nameView = view.findViewById(R.id.text1);
    TextView infoView = view.findViewById(R.id.text2);
    UsbSerialDriver driver = entry.driver;
    // The name drops "SerialDriver" from the driver class name, e.g. a class CdcAcmSerialDriver
    // shows as CdcAcm; any port count other than one adds a " port: 0" suffix.
    if (driver == null)
      nameView.setText(R.string.no_driver);
    else if (driver.getPorts().size() == 1)
      nameView.setText(driver.getClass().getSimpleName().replace("SerialDriver", ""));
    else
      nameView.setText(driver.getClass().getSimpleName().replace("SerialDriver", "") + " port: " + "0");
    // Ids print as four-digit uppercase hex under Locale.US, e.g. vendor 1027 shows as 0403.
    infoView.setText(String.format(Locale.US, "Vendor %04X, Product %04X", entry.device.getVendorId(), entry.device.getProductId()));
    return view;
  }
}
