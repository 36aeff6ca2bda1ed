/*
 * Keeps an in-process registry of receivers and their filters, and delivers intents to them on the
 * main looper. send may be called from any thread. Matching and delivery both happen later, in the
 * posted task, so the registry as it stands at that point decides who receives. Registry changes
 * and matching share the instance's monitor.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Broadcasts within the app: what is sent here reaches the receivers registered here, on the main thread. */
public final class LocalBroadcasts {
    private static LocalBroadcasts instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Linked, so delivery follows registration order; one receiver can hold several filters.
     */
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();

    private LocalBroadcasts(Context context) {
        this.context = context;
    }

    /** The one instance of the application. */
    public static synchronized LocalBroadcasts get(Context context) {
        Context application = context.getApplicationContext();
        // A different application context, such as a new test application brings, replaces the
        // instance and drops its registrations.
        if (instance == null || instance.context != application) {
            instance = new LocalBroadcasts(application);
        }
        return instance;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering a receiver again adds the filter to its list rather than replacing it.
        receivers.computeIfAbsent(receiver, r -> new ArrayList<>()).add(filter);
    }

    public synchronized void unregister(BroadcastReceiver receiver) {
        // Drops all of the receiver's filters at once.
        receivers.remove(receiver);
    }

    /** Delivers the intent once the main thread is free, to each receiver with a matching filter. */
    public void send(Intent intent) {
        handler.post(() -> {
            List<BroadcastReceiver> targets = new ArrayList<>();
            // Same monitor as register and unregister, since this inside the lambda is the
            // instance.
            synchronized (this) {
                for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
                    for (IntentFilter filter : entry.getValue()) {
                        // A negative result means no match.
                        if (filter.match(context.getContentResolver(), intent, false, "LocalBroadcasts") >= 0) {
                            targets.add(entry.getKey());
                            // One matching filter is enough, so a receiver gets each intent at
                            // most once.
                            break;
                        }
                    }
                }
            }
            // Delivered from a copy outside the lock, so onReceive can register or unregister
            // without changing the map being iterated.
            for (BroadcastReceiver receiver : targets) {
                receiver.onReceive(context, intent);
            }
        });
    }
}
