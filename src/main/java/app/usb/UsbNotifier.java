/*
 * Posts a high-priority notification that opens the caller's Intent when tapped and then closes
 * itself. The constructor stores the context and the static NotificationManager.
 * showNotification() creates the channel on API 26 and up, trims the title and text, wraps the
 * Intent in a PendingIntent, fills a Notification.Builder in branches by API level and posts the
 * result under id 0. The person, action and extender lists start empty and nothing in the method
 * fills them, so their branches add nothing.
 */
package app.usb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import eu.perpro.android.utmp_basic.R;

import notification.NotificationHelper;

import platform.BuilderCompat;

import resources.ColorCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UsbNotifier {
    /**
     * Static: each constructor overwrites it, and every instance posts through the latest value.
     */
    public static NotificationManager mgr;
    public final Context ctx;

    public UsbNotifier(Context context) {
        ctx = context;
        mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void showNotification(String title, String text, Intent intent) {
        // A fixed id means each call replaces the notification from the previous call instead of
        // adding another.
        int NOTIFICATION_ID = 0;

        CharSequence contentTitle = title;
        CharSequence contentText = text;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id must match the one given to Notification.Builder below; on API 26
            // and up the channel's HIGH importance decides how the notification alerts.
            NotificationChannel notificationChannel = new NotificationChannel("USBTEMP_CHANNEL", "Attachment of a device", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("On connection of new device");
            mgr.createNotificationChannel(notificationChannel);
        }

        Context context = ctx.getApplicationContext();

        ArrayList actions = new ArrayList();
        ArrayList persons = new ArrayList();
        ArrayList actionExtenders = new ArrayList();

        // Used only to hold default field values that are copied into the builder; apart from
        // when, stream type, icon and flags, its fields stay at their null or zero defaults.
        Notification notification = new Notification();
        {
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = Notification.STREAM_DEFAULT;
        }

        ArrayList extraPeople = new ArrayList();
        List people = extraPeople;
        notification.icon = R.drawable.ic_notification;

        // Text longer than 5120 characters is cut to its first 5120; a 6000-character title keeps
        // 5120.
        if (contentTitle != null && contentTitle.length() > 5120) {
            contentTitle = contentTitle.subSequence(0, 5120);
        }
        if (contentText != null && contentText.length() > 5120) {
            contentText = contentText.subSequence(0, 5120);
        }

        Resources resources = ctx.getResources();
        // Resources.getColor(int) without a theme is deprecated from API 23, so newer releases go
        // through ColorCompat.
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? ColorCompat.getColor(resources, R.color.colorPrimary, null)
                : resources.getColor(R.color.colorPrimary);

        // Read back below, so the notification closes when tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        PendingIntent contentIntent = null;
        int notifyFlags = 0;
        // From API 31 a PendingIntent must declare mutability, so it is made immutable there.
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this Intent's extras,
        // so request code 0 with an equal Intent reuses one PendingIntent.
        notifyFlags |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        notifyFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
        contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(), 0,
                intent, notifyFlags);
        // Without a PendingIntent no notification is posted.
        if (contentIntent == null) {
            return;
        }

        Notification n = null;

        ArrayList parcelables = new ArrayList();
        Bundle extras = new Bundle();

        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b = new Notification.Builder(context, "USBTEMP_CHANNEL");
        } else {
            b = new Notification.Builder(context);
        }
        // The flags hold only FLAG_AUTO_CANCEL, so auto-cancel is true while ongoing, alert-once
        // and the full-screen high-priority flag are false. Content view, vibration, lights and
        // delete intent all come from the holder's unset fields.
        b.setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentInfo(null)
                .setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null,
                        (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon((Bitmap) null)
                .setNumber(0)
                .setProgress(0, 0, false);
        // Below API 21 the sound is set with a stream type; from 21 it is set with audio
        // attributes in the branch further down.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            b.setSound(notification.sound, notification.audioStreamType);
        }
        // PRIORITY_HIGH ranks the notification below API 26; from 26 the channel importance
        // applies instead.
        b.setSubText(null)
                .setUsesChronometer(false)
                .setPriority(Notification.PRIORITY_HIGH);
        // the action list is always empty
        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            if (actionIterator.next() != null) {
                throw new ClassCastException();
            }
            throw new NullPointerException();
        }
        b.setShowWhen(true);
        // On API 19 and 20 people go into the "android.people" extra, but both source lists are
        // empty, so the key is never added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ArrayList people2 = (ArrayList) NotificationHelper.merge(NotificationHelper.namesOf(persons), extraPeople);
            if (!people2.isEmpty()) {
                extras.putStringArray("android.people", (String[]) people2.toArray(new String[people2.size()]));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            b.setLocalOnly(false)
                    .setGroup(null)
                    .setGroupSummary(false)
                    .setSortKey(null);
        }
        Bundle extras2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the category is "sys", the colour is the primary colour, and private
            // visibility hides the content on a secure lock screen.
            b.setCategory("sys")
                    .setColor(color)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setPublicVersion(null)
                    .setSound(notification.sound, notification.audioAttributes);
            // Below API 28 the person list is rebuilt by merging; from 28 it stays extraPeople.
            // Both are empty, so addPerson never runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                people = NotificationHelper.merge(NotificationHelper.namesOf(persons), extraPeople);
            }
            if (!people.isEmpty()) {
                for (String person : (List<String>) people) {
                    b.addPerson(person);
                }
            }
            // actionExtenders is never filled, so extras2 is null on every path and
            // setExtras(null) is what runs on API 24 and up.
            if (actionExtenders.size() > 0) {
                extras2 = new Bundle();
                Bundle actionExtrasMap = extras2.getBundle("android.car.EXTENSIONS");
                if (actionExtrasMap == null) {
                    actionExtrasMap = new Bundle();
                }
                Bundle extrasBundle = new Bundle(actionExtrasMap);
                Bundle actionsBundle = new Bundle();
                if (actionExtenders.size() > 0) {
                    if (actionExtenders.get(0) == null) {
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                actionExtrasMap.putBundle("invisible_actions", actionsBundle);
                extrasBundle.putBundle("invisible_actions", actionsBundle);
                extras2.putBundle("android.car.EXTENSIONS", actionExtrasMap);
                extras.putBundle("android.car.EXTENSIONS", extrasBundle);
            } else {
                extras2 = null;
            }
        } else {
            extras2 = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            b.setExtras(extras2)
                    .setRemoteInputHistory((CharSequence[]) null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b.setBadgeIconType(Notification.BADGE_ICON_NONE).setSettingsText(null).setShortcutId(null).setTimeoutAfter(0L).setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // The literal is non-empty, so on API 26 and up the sound, defaults, lights and
            // vibration are always cleared and left to the channel.
            if (!TextUtils.isEmpty("USBTEMP_CHANNEL")) {
                b.setSound(null)
                        .setDefaults(0)
                        .setLights(0, 0, 0)
                        .setVibrate(null);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                throw androidx.activity.CastFailure.of(personIterator);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BuilderCompat.applyActions(b);
            BuilderCompat.applyBubble(b);
        }

        // From API 24 the builder keeps the extras set above. On API 19 to 23 the local extras
        // Bundle is attached before build(), and API 19 first adds any action extras from the
        // empty parcelables list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n = b.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            n = b.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            b.setExtras(extras);

            n = b.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            b.setExtras(extras);

            n = b.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SparseArray actionExtrasMap = NotificationHelper.actionExtrasOf(parcelables);
            if (actionExtrasMap != null) {
                extras.putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);
            }
            b.setExtras(extras);

            n = b.build();
        } else {
            n = b.build();
            Bundle notificationExtras = NotificationHelper.extrasOf(n);
            Bundle mergeBundle = new Bundle(extras);
            // Keys the built notification already holds are dropped from the copy, so putAll()
            // adds only new keys and never overwrites. Example: if both hold "android.title", the
            // notification's value stays.
            for (String key : extras.keySet()) {
                if (notificationExtras.containsKey(key)) {
                    mergeBundle.remove(key);
                }
            }
            notificationExtras.putAll(mergeBundle);
            SparseArray actionExtrasMap = NotificationHelper.actionExtrasOf(parcelables);
            if (actionExtrasMap != null) {
                NotificationHelper.extrasOf(n).putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);
            }
        }
        // Posts notification 0, or replaces it, through the static manager.
        mgr.notify(NOTIFICATION_ID, n);
    }
}
