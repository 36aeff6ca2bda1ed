/*
 * Sets builder options that exist only from API 29. Callers must check the version, since older
 * platforms lack these methods.
 */
package platform;

import android.app.Notification;

/** Notification builder settings of API 29 and later. */
public final class BuilderCompat {
    /** The system may add its own contextual actions. */
    public static void applyActions(Notification.Builder builder) {
        builder.setAllowSystemGeneratedContextualActions(true);
    }

    /** The notification shows no bubble. */
    public static void applyBubble(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }
}
