/*
 * List screen of attached USB serial devices. v registers usbReceiver for attach and detach
 * broadcasts and rebuilds the list through refreshDevices, and t unregisters it. z sets up the
 * header, the empty text and the adapter on the ListView. Choosing a row that has a driver adds a
 * MeasureFragment given that device's id. The options menu enabled in m offers a refresh.
 */
package app.usb;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import broadcast.LocalBroadcasts;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import eu.perpro.android.utmp_basic.MainActivity;
import eu.perpro.android.utmp_basic.R;

import java.util.ArrayList;
import java.util.List;

import ui.BaseActivity;
import ui.EventReceiver;

public class DeviceListFragment extends ListFragment {
  public final EventReceiver usbReceiver = new EventReceiver(1, this);
  /**
   * Shared with adapter, which renders from this list; refreshDevices clears and refills it in
   * place, so the adapter keeps seeing the same object.
   */
  public final ArrayList<DeviceEntry> devices = new ArrayList<>();
  public DeviceListAdapter adapter;

  @Override
  public final void onListItemClick(int position) {
    // Positions count the header row that z() adds to mList, so entry index = position - 1.
    DeviceEntry entry = devices.get(position - 1);
    // Entries without a driver only show a toast; no fragment is opened.
    if (entry.driver == null) {
      Toast.makeText(g(), R.string.no_driver, Toast.LENGTH_SHORT).show();
    } else {
      // MeasureFragment receives the USB device id under "Device".
      int deviceId = entry.device.getDeviceId();

      Bundle args = new Bundle();
      args.putInt("Device", deviceId);
      Fragment fragment = new MeasureFragment();
      fragment.setArguments(args);
      FragmentManager fm = getParentFragmentManager();
      // The transaction adds MeasureFragment into R.id.fragment under the tag "main" and commits
      // it.
      BackStackRecord fragmentTransaction = new BackStackRecord(fm);
      fragmentTransaction.doAddOp(R.id.fragment, fragment, "main", 2);
      fragmentTransaction.commitInternal(false);
    }
  }

  /**
   * Works in two passes. The first keeps only devices whose probed driver exists and has exactly
   * one port; the second probes each kept device again to build the entries. adapter must already
   * exist, since notifyDataSetChanged is called on it with no null check, and
   * MainActivity.instance must be set for the UsbManager lookup.
   */
  public final void refreshDevices() {
    UsbSerialProber usbDefaultProber = UsbSerialProber.getDefaultProber();
    devices.clear();

    UsbManager usbManager = (UsbManager) MainActivity.instance.getApplicationContext().getSystemService(Context.USB_SERVICE);
    List<UsbDevice> filteredDevices = new ArrayList<>();

    for (UsbDevice device : usbManager.getDeviceList().values()) {
      UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
      if ((driver == null) || (driver.getPorts().size() != 1))
        continue;
      filteredDevices.add(device);
    }

    for (UsbDevice device : filteredDevices) {
      UsbSerialDriver driver = usbDefaultProber.probeDevice(device);
      devices.add(new DeviceEntry(driver, device));
    }

    adapter.notifyDataSetChanged();
  }

  @Override
  public final void m(Bundle bundle) {
    super.m(bundle);
    // Enable the options menu and refresh it if the fragment is already shown.
    if (!mHasMenu) {
      mHasMenu = true;
      FragmentHostCallback host = this.mHost;
      if (host != null && mAdded && !mHidden) {
        host.C.i().invalidateMenu();
      }
    }
    // The adapter is only created when g() yields an activity.
    BaseActivity activity = g();
    if (activity == null)
      return;
    adapter = new DeviceListAdapter(this, activity, devices);
  }

  @Override
  public final void n(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_devices, menu);
  }
  @Override
  public final boolean s(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.refresh) {
      refreshDevices();
      return true;
    }
    return false;
  }

  @Override
  public final void t() {
    BaseActivity activity = g();
    if (activity != null) LocalBroadcasts.get(activity).unregister(usbReceiver);
    mCalled = true;
  }

  @Override
  public final void v() {
    mCalled = true;
    BaseActivity activity = g();
    if (activity != null) {
      LocalBroadcasts.get(activity).register(usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
      LocalBroadcasts.get(activity).register(usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
    }
    refreshDevices();
  }

  @Override
  public final void z() {
    ensureList();
    setListAdapter(null);
    BaseActivity activity = g();
    if (activity != null) {
      MainActivity.instance.setTitle(activity.getString(R.string.app_name) + " 0.2.8");
      LayoutInflater layoutInflater = activity.getLayoutInflater();
      ensureList();
      View headerView = layoutInflater.inflate(R.layout.device_list_header,
              mList, false);
      ensureList();
      mList.addHeaderView(headerView, null, false);
      // The empty text is the no_devices string wrapped in angle brackets.
      String empty = "<" + activity.getResources().getString(R.string.no_devices) + ">";
      ensureList();
      TextView emptyView = mStandardEmptyView;
      if (emptyView == null) {
        // This is thrown when mStandardEmptyView is null, i.e. the layout lacks the expected empty
        // text view.
        throw new IllegalStateException("Can't be used with a custom content view");
      }
      emptyView.setText(empty);
      // The empty view is set only on the first pass, while mEmptyText is still null.
      if (mEmptyText == null) mList.setEmptyView(mStandardEmptyView);
      mEmptyText = empty;
    }
    ensureList();
    ((TextView) mList.getEmptyView()).setTextSize(18);
    setListAdapter(adapter);
  }
}
