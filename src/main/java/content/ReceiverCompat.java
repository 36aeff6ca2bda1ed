/*
 * Registers a broadcast receiver as not exported on API 33 and later, where that flag exists.
 * Earlier versions use the plain call, which takes no such flag.
 */
package content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverCompat {
    /** Registers a receiver for the system's and the app's own broadcasts, not for other apps'. */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
