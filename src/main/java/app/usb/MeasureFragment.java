/*
 * Shows a USB probe's status in two text views built in code, and connects to a serial device that
 * exposes exactly one port. The constructor links a UsbProbe back to this fragment and creates the
 * receivers. m() may record a device from the "Device" argument; v() then either posts
 * SerialConnectTask(this, 0) for a pending device or refreshes the screen and scans. x() registers
 * the receivers that y() removes, and t() stops broadcasts and posts SerialConnectTask(this, 1).
 * UsbProbe.publish() reads broadcastEnabled, which this class sets true only on v()'s
 * pending-device path and false in t(); menu items follow isBusy().
 */
package app.usb;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;

import broadcast.LocalBroadcasts;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import content.ReceiverCompat;

import display.Dimensions;

import eu.perpro.android.utmp_basic.MainActivity;
import eu.perpro.android.utmp_basic.R;

import ui.CompatActivity;
import ui.DialogBuilder;
import ui.DialogParams;
import ui.UpdateReceiver;

import java.util.ArrayList;
import java.util.Arrays;

public class MeasureFragment extends Fragment {
    public final UpdateReceiver uiReceiver;
    /**
     * Read by UsbProbe.publish() to decide whether UI updates are sent; false until v() takes its
     * pending-device path.
     */
    public boolean broadcastEnabled;
    public final UsbPermissionReceiver usbReceiver;
    /**
     * Bound to the main looper, so every SerialConnectTask posted here runs on the main thread,
     * whichever thread posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public LinearLayout rootLayout;
    public AutoResizeTextView statusView;
    public AutoResizeTextView infoView;
    /**
     * Holds permission and deviceId for a chosen device; every selection path in this class stores
     * permission 1 with the device id, which v() turns into a connect.
     */
    public final UsbState usbState;

    public UsbProbe probe;
    /**
     * value flips between 1 and 2 in s(), which casts target to MainActivity to save the choice.
     */
    public final DialogBuilder unitSettings;

    public MeasureFragment() {
        // This one task object goes to the permission receiver; v(), t() and selectDevice() each
        // post fresh instances instead.
        final SerialConnectTask starter = new SerialConnectTask(this, 0);

        probe = new UsbProbe();
        // The back-pointer is set only after UsbProbe's constructor has run, so the publish() call
        // inside that constructor saw a null fragment and sent nothing.
        probe.fragment = this;
        usbState = new UsbState();
        unitSettings = new DialogBuilder();
        usbReceiver = new UsbPermissionReceiver(this, starter);
        uiReceiver = new UpdateReceiver(2, this);
    }

    @Override
    public final View o(LayoutInflater inflater, ViewGroup container) {
        Context context = getContext();

        int height = 0;
        int top = 0;
        int bottom = 0;

        // Root view
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        rootLayout = new LinearLayout(context);
        rootLayout.setGravity(Gravity.TOP);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(lp);
        rootLayout.setPadding(0, 0, 0, 0);

        // Information view
        height = Dimensions.dp(20);
        top = Dimensions.dp(36);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.setMargins(0, top, 0, 0);
        lp.setMarginStart(Dimensions.dp(12));
        lp.setMarginEnd(Dimensions.dp(12));
        infoView = new AutoResizeTextView(context);
        infoView.setGravity(Gravity.CENTER);
        infoView.setLayoutParams(lp);
        infoView.setMaxTextSize(Dimensions.dp(20));
        rootLayout.addView(infoView);

        // Status view
        height = Dimensions.dp(72);
        top = Dimensions.dp(24);
        bottom = 0;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.setMargins(0, top, 0, bottom);
        lp.setMarginStart(Dimensions.dp(12));
        lp.setMarginEnd(Dimensions.dp(12));
        statusView = new AutoResizeTextView(context);
        statusView.setGravity(Gravity.CENTER_HORIZONTAL);
        statusView.setLayoutParams(lp);
        statusView.setMaxTextSize(Dimensions.dp(72));
        statusView.setPadding(0, 0, 0, 0);
        rootLayout.addView(statusView);

        infoView.setTypeface(Typeface.MONOSPACE);
        statusView.setTypeface(Typeface.MONOSPACE);
        // Bold is added on top of the monospace face already set; swapping this with the line
        // above would leave plain monospace.
        statusView.setTypeface(statusView.getTypeface(), Typeface.BOLD);
        return rootLayout;
    }

    @Override
    public final void m(Bundle savedInstanceState) {
        super.m(savedInstanceState);
        // enable the options menu
        if (!mHasMenu) {
            mHasMenu = true;
            FragmentHostCallback host = mHost;
            // The menu is rebuilt at once only when a host exists and the fragment is added and
            // shown; otherwise only the flag changes.
            if (host != null && mAdded && !mHidden) {
                host.C.i().invalidateMenu();
            }
        }
        try {
            Bundle args = this.mArguments;

            // A "Device" argument records the id with usbState.permission = 1. v() then starts the
            // probe directly instead of scanning. Bundle.getInt returns 0 for a missing key, and
            // v() treats deviceId == 0 as no device.
            if (args != null) {
                int deviceId = args.getInt("Device");
                usbState.permission = 1;
                usbState.deviceId = deviceId;
            }
        } catch (NullPointerException e) {
            if (usbState.permission == 2 || usbState.deviceId != 0 || probe.mode != 1) {
                Context context = g();
                if (context != null) {
                    Toast toast = Toast.makeText(context.getApplicationContext(), "NullPointerException while reading bundle!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    @Override
    public final void v() {
        mCalled = true;
        UsbState state = usbState;

        // Example: a "Device" argument of 0 leaves permission 1 and deviceId 0, so this test fails
        // and the screen is refreshed and scanned instead. Permission 1 or 3 posts a connect,
        // while permission 2 only enables broadcasts.
        if (state.permission == 2 || state.deviceId != 0) {
            int mode = state.permission;

            if (mode == 1 || mode == 3) {
                handler.post(new SerialConnectTask(this, 0));
            }
            broadcastEnabled = true;
        } else {
            // Shows the current probe mode before detectDevices() may select a device and post a
            // connect.
            refreshStatus(g());
            detectDevices();
        }
    }

    @Override
    public final void x() {
        mCalled = true;
        CompatActivity activity = g();

        if (activity != null) {
            // From API 33 the permission receiver is registered through ReceiverCompat; older
            // releases use the plain registerReceiver call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverCompat.register(activity, usbReceiver, new IntentFilter("com.example.android.utmp_basic.GRANT_USB"));
            } else {
                activity.registerReceiver(usbReceiver, new IntentFilter("com.example.android.utmp_basic.GRANT_USB"));
            }
            // One receiver object takes both the UI update action and the device-attach action
            // through the local broadcaster.
            LocalBroadcasts.get(activity).register(uiReceiver, new IntentFilter("com.example.android.utmp_basic.UI_UPDATE"));
            LocalBroadcasts.get(activity).register(uiReceiver, new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        }

        View view = mView;
        if (view != null) {
            view.addOnLayoutChangeListener(new LayoutChangeListener(0, this));
        }
    }

    @Override
    public final void y() {
        // Undoes x()'s registrations; Context.unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered, so y() must follow a matching x().
        Context context = g();
        if (context != null) {
            LocalBroadcasts.get(context).unregister(uiReceiver);
            context.unregisterReceiver(usbReceiver);
        }
        mCalled = true;
    }

    @Override
    public final void t() {
        // Broadcasts are switched off before SerialConnectTask(this, 1) is posted, so any publish() it
        // triggers sends no UI update.
        broadcastEnabled = false;
        handler.post(new SerialConnectTask(this, 1));
        // When t() runs on the main thread, the posted task has not run yet, so this shows the
        // mode from before it.
        refreshStatus(g());
        mCalled = true;
    }

    /**
     * Sets the toolbar title when an activity is given, clears the info line and maps probe.mode
     * to a label: 1 None, 2 Idle, 3 Ground, 4 Missing, 5 Present. Any other mode leaves the
     * previous status text in place.
     */
    public final void refreshStatus(CompatActivity activity) {
        if (activity != null) {
            MainActivity.toolbar.setTitle(activity.getString(R.string.app_name) + " 0.2.8");
        }
        infoView.setText("");

        if (probe != null) {
            AutoResizeTextView status = statusView;

            switch (probe.mode) {
                case 1:
                    status.setText("None");
                    break;
                case 2:
                    status.setText("Idle");
                    break;
                case 3:
                    status.setText("Ground");
                    break;
                case 4:
                    status.setText("Missing");
                    break;
                case 5:
                    status.setText("Present");
                    break;
            }
        }
    }

    @Override
    public final void n(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_measures, menu);
        // The notifications item is removed right after inflation, so it never appears in this
        // fragment's menu.
        menu.removeItem(R.id.enable_notifications);
    }

    @Override
    public final void u(Menu menu) {
        if (usbState != null) {
            boolean enabled = isBusy();
            menu.findItem(R.id.detect).setEnabled(!enabled);
            menu.findItem(R.id.units).setEnabled(enabled);
            menu.findItem(R.id.resolution).setEnabled(enabled);
        }
    }

    @Override
    public final boolean s(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.units) {
            // Value 2 becomes 1, and any other value becomes 2.
            int unit = unitSettings.value == 2 ? 1 : 2;
            unitSettings.value = unit;
            MainActivity activity = (MainActivity) unitSettings.target;
            // If the target or its preferences are null, the NullPointerException is swallowed:
            // the new value stays in memory but is not saved.
            try {
                SharedPreferences.Editor edit = activity.getPreferences(Context.MODE_PRIVATE).edit();
                // The stored number inverts the mapping: value 2 is saved as 0 and value 1 as 1.
                // Example: starting at 2, the toggle gives 1, which is saved as 1.
                edit.putInt(activity.getString(R.string.saved_unit), unitSettings.value == 2 ? 0 : 1);
                edit.apply();
            } catch (NullPointerException e) {
            }
            return true;
        } else if (id == R.id.detect) {
            detectDevices();
            return true;
        } else if (id == R.id.resolution) {
            // Index i stands for 9 + i bits; the listener gets this same array, so its order and
            // wording must match the lookup below.
            String[] resolutions = {"9 bits", "10 bits", "11 bits", "12 bits"};
            UsbProbe probe = this.probe;
            if (probe == null) {
                return true;
            } else {
                int resolution = probe.measurement.resolution;

                // Builds the label from the current resolution: 11 gives "11 bits" and index 2,
                // and a value outside 9 to 12 gives -1.
                int idx = Arrays.asList(resolutions).indexOf(resolution + " bits");

                CompatActivity activity = g();
                if (activity != null) {
                    DialogBuilder builder = new DialogBuilder(activity);
                    // requireActivity() throws IllegalStateException if the fragment has no
                    // activity.
                    String title = requireActivity().getResources().getString(R.string.probe_resolution);
                    DialogParams alert = (DialogParams) builder.target;
                    alert.title = title;

                    ResolutionListener listener = new ResolutionListener(this, resolutions);
                    alert.items = resolutions;
                    alert.listener = listener;

                    alert.checkedItem = idx;
                    alert.singleChoice = true;
                    builder.create().show();
                    return true;
                } else {
                    return true;
                }
            }
        } else if (id == R.id.enable_notifications) {
            return true;
        }
        return false;
    }

    /**
     * Busy means a probe exists and its mode is neither 1 nor 2; with no probe the fragment counts
     * as idle.
     */
    public final boolean isBusy() {
        UsbProbe probe = this.probe;
        return probe != null && (probe.mode != 1 && probe.mode != 2);
    }

    /**
     * Does nothing while busy. A device counts only if the default prober finds a driver for it
     * with exactly one port. No match shows a toast, one match is selected at once, and two or
     * more open DeviceListFragment in the R.id.fragment container under tag "main".
     */
    public final void detectDevices() {
        if (!isBusy()) {
            UsbState state = usbState;

            // iterate POSSIBLE candidates
            ArrayList<UsbDevice> candidates = new ArrayList<>();
            for (UsbDevice device : state.usbManager.getDeviceList().values()) {
                UsbSerialProber prober = UsbSerialProber.getDefaultProber();
                UsbSerialDriver driver = prober.probeDevice(device);

                // A device whose driver has two or more ports is skipped, as selectDevice() would
                // refuse it too.
                boolean validDriver = driver != null && driver.getPorts().size() == 1;
                if (validDriver) {
                    candidates.add(device);
                }
            }

            // react depending on matches
            switch (candidates.size()) {
                case 0:
                    // no device
                    String noDeviceText = requireActivity().getResources().getString(R.string.no_devices);
                    Context deviceContext = g();
                    if (deviceContext != null) {
                        Toast.makeText(deviceContext.getApplicationContext(), noDeviceText, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // one device
                    selectDevice(candidates.get(0));
                    break;
                default:
                    // multiple devices
                    DeviceListFragment deviceListFragment = new DeviceListFragment();

                    FragmentManager manager = getParentFragmentManager();
                    BackStackRecord transaction = new BackStackRecord(manager);
                    transaction.doAddOp(R.id.fragment, deviceListFragment, "main", 2);
                    transaction.commitInternal(false);
                    break;
            }
        }
    }

    /**
     * Probes the device again, so a device passed in from elsewhere must still have a single-port
     * driver. A null device, a busy probe or any other driver leaves the state untouched. On
     * success it records the same state as a "Device" argument, permission 1 plus the id, and
     * posts a connect.
     */
    public final void selectDevice(UsbDevice device) {
        if (device != null && !isBusy()) {
            UsbState state = usbState;

            UsbSerialProber prober = UsbSerialProber.getDefaultProber();
            UsbSerialDriver driver = prober.probeDevice(device);
            if (driver != null && driver.getPorts().size() == 1) {
                int deviceId = device.getDeviceId();
                state.permission = 1;
                state.deviceId = deviceId;
                handler.post(new SerialConnectTask(this, 0));
            }
        }
    }
}
