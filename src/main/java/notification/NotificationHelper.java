/*
 * Converts notification data into the plain forms that older notification extras use: merged
 * string lists, people as strings, and action extras indexed by position.
 */
package notification;

import android.app.Notification;
import android.app.Person;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** Notification parts for platforms that lack their own API for them. */
public final class NotificationHelper {
    /** Both lists in order, each entry once. */
    public static List<String> merge(List<String> first, List<String> second) {
        // First occurrence wins: [a, b] and [b, c] give [a, b, c]. Duplicates within one list
        // collapse too.
        LinkedHashSet<String> all = new LinkedHashSet<>(first);
        all.addAll(second);
        return new ArrayList<>(all);
    }

    /** The people as the old "android.people" entries: their URI, else "name:" and their name. */
    public static List<String> namesOf(List<Person> persons) {
        List<String> names = new ArrayList<>();
        for (Person person : persons) {
            // A person with neither URI nor name gives name:null.
            names.add(person.getUri() != null ? person.getUri() : "name:" + person.getName());
        }
        return names;
    }

    /** The actions' extras by action index; null when no action has any. */
    public static SparseArray<Bundle> actionExtrasOf(List<Bundle> actionExtras) {
        // Created only on the first non-null entry, so all-null or empty input returns null.
        SparseArray<Bundle> byIndex = null;
        for (int i = 0; i < actionExtras.size(); i++) {
            if (actionExtras.get(i) != null) {
                if (byIndex == null) {
                    byIndex = new SparseArray<>();
                }
                // Indices keep their list positions: [null, x, null, y] maps 1 to x and 3 to y.
                byIndex.put(i, actionExtras.get(i));
            }
        }
        return byIndex;
    }

    public static Bundle extrasOf(Notification notification) {
        // The notification's own bundle, so changes to it change the notification.
        return notification.extras;
    }
}
