/*
 * Covers how notifications reach the panel. NLService receives posted and removed
 * StatusBarNotifications and forwards those for apps chosen in AppPrefs. NotificationPanel keeps
 * them as NotificationInfo items, newest first, in its adapter. Other tests call addNotification
 * directly to check where titles and messages come from: the extras at the runner's level, or a
 * contentView's parcelled setText actions when SDK_INT is forced to 19. Further tests cover
 * privacy hiding, removal through a bound NLService, and MyAccessibilityService's check of the
 * secure settings. Tests idle the main looper after service calls so forwarded updates reach the
 * panel before asserting.
 */
package com.dravibex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.appselect.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification.Builder builder(String title, String text) {
        return new Notification.Builder(app).setContentTitle(title).setContentText(text).setWhen(0);
    }

    /**
     * The package doubles as the op package and the tag is null, so two notifications from one app
     * differ only by id; the post time is fixed at 1.
     */
    private static StatusBarNotification sbn(String pkg, int id, Notification n) {
        return new StatusBarNotification(pkg, pkg, id, null, 1000, 0, n, Process.myUserHandle(), null, 1L);
    }

    private static NotificationInfo item(NotificationPanel panel, int i) {
        return (NotificationInfo) panel.getAdapter().getItem(i);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nlServiceForwardsChosenAppsAndPanelListsThem() {
        // Only com.chat is marked as a chosen app.
        AppPrefs.getSelectedAppsPrefs(app).edit().putBoolean("com.chat", true).commit();
        NotificationPanel panel = new NotificationPanel(app);
        NLService service = Robolectric.buildService(NLService.class).create().get();

        service.onNotificationPosted(sbn("com.chat", 1, builder("Ann", "Hi").build()));
        service.onNotificationPosted(sbn("com.other", 1, builder("Eve", "Spam").build()));
        service.onNotificationPosted(sbn("com.chat", 2, builder("Ongoing", "x").setOngoing(true).build()));
        Notification sticky = builder("Sticky", "x").build();
        sticky.flags |= Notification.FLAG_NO_CLEAR;
        service.onNotificationPosted(sbn("com.chat", 3, sticky));
        service.onNotificationPosted(sbn("com.chat", 4, builder("Bob", "Yo").build()));
        Notification progress = builder("Download", "50%").build();
        progress.contentView = new RemoteViews(app.getPackageName(), R.layout.notification_item);
        progress.contentView.setProgressBar(R.id.noti_icon, 100, 50, false);
        service.onNotificationPosted(sbn("com.chat", 5, progress));
        // Of the six posts, only Ann and Bob are kept, and Bob is newest at index 0. The unchosen
        // app, the ongoing one, the FLAG_NO_CLEAR one and the one whose contentView holds a
        // progress bar are all left out.
        idle();
        assertEquals(2, panel.getAdapter().getCount());
        assertEquals("Bob", item(panel, 0).title);

        // Reposting id 1 replaces Ann's entry instead of adding one, and moves it to the top with
        // the new text.
        service.onNotificationPosted(sbn("com.chat", 1, builder("Ann", "Hi again").build()));
        idle();
        assertEquals(2, panel.getAdapter().getCount());
        assertEquals("Hi again", item(panel, 0).message);

        // The row binds the title, a visible message and, for this entry, the just-now time
        // string.
        View row = panel.getAdapter().getView(0, null, null);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.noti_title)).getText().toString());
        TextView message = (TextView) row.findViewById(R.id.noti_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Hi again", message.getText().toString());
        assertEquals(app.getString(R.string.notify_just_now),
                ((TextView) row.findViewById(R.id.noti_time)).getText().toString());

        // Posting to the panel directly bypasses the app filter, so Eve is listed. The service's
        // removal of that unchosen entry leaves it in place, while Bob's removal goes through.
        panel.onNotificationPosted(sbn("com.other", 7, builder("Eve", "Spam").build()));
        service.onNotificationRemoved(sbn("com.other", 7, builder("Eve", "Spam").build()));
        service.onNotificationRemoved(sbn("com.chat", 4, builder("Bob", "Yo").build()));
        idle();
        assertEquals(2, panel.getAdapter().getCount());
        assertEquals("Eve", item(panel, 0).title);
        assertEquals("Ann", item(panel, 1).title);
        panel.release(app);
    }

    @Test
    public void removeItemCancelsThroughBoundServiceAndPrivacyHidesText() {
        AppPrefs.getSettings(app).edit().putBoolean("KEY_ENABLE_PRIVACY", true).commit();
        // NLService is listed as an enabled notification listener. Binding to it returns its own
        // binder for the custom action, with onServiceConnected called synchronously, so the panel
        // can reach it at once.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        NLService service = Robolectric.buildService(NLService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NLService.class),
                service.onBind(new Intent("com.dravibex.notification.NLService.ACTION_CUSTOM")));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        NotificationPanel panel = new NotificationPanel(app);
        StatusBarNotification posted = sbn("com.chat", 1, builder("Ann", "Secret").build());
        // The notification is both active in the service and listed in the panel, so removal can
        // be checked on both sides.
        shadowOf(service).addActiveNotification(posted);
        panel.onNotificationPosted(posted);

        View row = panel.getAdapter().getView(0, null, null);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.noti_title)).getText().toString());
        // With privacy on, the title still shows but the message view is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.noti_message).getVisibility());

        // Removing the row must also clear the notification from the service's active list.
        panel.removeItem(0);
        assertEquals(0, panel.getAdapter().getCount());
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void textsFromExtrasFrom21On() {
        NotificationPanel panel = new NotificationPanel(app);
        // The two-letter big text leaves the content text as the message. The longer big text and
        // its big title replace both fields.
        panel.addNotification(builder("T", "short").setStyle(new Notification.BigTextStyle().bigText("ok"))
                .build(), "p", 0, null, 1, "k1");
        assertEquals("short", item(panel, 0).message);
        panel.addNotification(builder("T", "short").setStyle(new Notification.BigTextStyle()
                .bigText("A longer body").setBigContentTitle("Big")).build(), "p", 0, null, 2, "k2");
        assertEquals("Big", item(panel, 0).title);
        assertEquals("A longer body", item(panel, 0).message);
        // Inbox lines are joined with newlines. Distinct ids and keys keep all three entries.
        panel.addNotification(builder("T", "2 messages").setStyle(new Notification.InboxStyle()
                .addLine("a").addLine("b")).build(), "p", 0, null, 3, "k3");
        assertEquals("a\nb", item(panel, 0).message);
        assertEquals(3, panel.getAdapter().getCount());
    }

    /** A setText action as pre-21 platforms parcel it: tag 2, view id, method, type, text. */
    static class OldSetText implements Parcelable {
        final String text;

        OldSetText(String text) {
            this.text = text;
        }

        @Override
        public void writeToParcel(Parcel p, int flags) {
            p.writeInt(2);
            p.writeInt(1);
            p.writeString("setText");
            p.writeInt(10);
            TextUtils.writeToParcel(text, p, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Builds a notification as pre-21 code sees it: a ticker plus a contentView whose private
     * action list is replaced, by reflection, with one OldSetText per text in the given order.
     */
    private Notification old(String ticker, String... texts) {
        Notification n = new Notification();
        n.tickerText = ticker;
        n.contentView = new RemoteViews(app.getPackageName(), R.layout.notification_item);
        ArrayList<Parcelable> actions = new ArrayList<>();
        for (String t : texts) {
            actions.add(new OldSetText(t));
        }
        ReflectionHelpers.setField(n.contentView, "mActions", actions);
        return n;
    }

    @Test
    public void textsFromContentViewBefore21() {
        int sdk = Build.VERSION.SDK_INT;
        try {
            // SDK_INT is forced to 19 so the panel reads texts from the contentView; the finally
            // block restores the level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
            NotificationPanel panel = new NotificationPanel(app);
            // The first text becomes the title, and the repeated Title is not taken as the
            // message. With one text, the ticker becomes the message; with none, the ticker
            // becomes the title.
            panel.addNotification(old("tick", "Title", "Title", "Body"), "p", 0, null, 1, null);
            assertEquals("Title", item(panel, 0).title);
            assertEquals("Body", item(panel, 0).message);
            panel.addNotification(old("tick", "Only"), "p", 0, null, 2, null);
            assertEquals("Only", item(panel, 0).title);
            assertEquals("tick", item(panel, 0).message);
            panel.addNotification(old("tick"), "p", 0, null, 3, null);
            assertEquals("tick", item(panel, 0).title);
            // The test expects neither ticker-less notification to be listed, so the count stays
            // at three.
            panel.addNotification(old(null, "Only"), "p", 0, null, 4, null);
            panel.addNotification(old(null), "p", 0, null, 5, null);
            assertEquals(3, panel.getAdapter().getCount());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void accessibilityServiceEnabledCheck() {
        ContentResolver cr = app.getContentResolver();
        // The service's own flattened name in upper case, so the check must ignore case to find
        // it.
        String self = (app.getPackageName() + "/" + MyAccessibilityService.class.getName()).toUpperCase();
        // Being listed is not enough while ACCESSIBILITY_ENABLED is unset. An entry with extra
        // characters must not match, and setting the master switch to 0 turns the check off again.
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a/b:" + self);
        assertFalse(MyAccessibilityService.isServiceEnabled(app));
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(MyAccessibilityService.isServiceEnabled(app));
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a/b:" + self + "X");
        assertFalse(MyAccessibilityService.isServiceEnabled(app));
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, self);
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(MyAccessibilityService.isServiceEnabled(app));
    }
}
