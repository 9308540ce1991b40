/*
 * Keeps an in-memory, newest-first list of other apps' notifications and shows it through a list
 * adapter. Notifications arrive as local broadcasts: on API 18 and up as a StatusBarNotification
 * sent to onNotificationPosted or onNotificationRemoved, and below that as a raw Notification with
 * package and time extras. addNotification drops progress notifications and pulls a title and
 * message from the extras on Lollipop and up, or from the content view's actions on older
 * versions. It then moves a matching duplicate to the front or inserts the new entry at index 0. A
 * bound NLService is used to cancel the system notification when an item is removed, and release
 * undoes the registration, the pending redraw and the binding.
 */
package com.dravibex.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.appselect.AppPrefs;
import com.dravibex.util.AppLog;
import com.dravibex.util.ReflectionUtils;
import com.dravibex.util.TimeFormatter;
import com.dravibex.internal.ui.RecyclingImageView;
import com.dravibex.internal.widget.CircleImageView;
import com.dravibex.lockscreen.NotificationSettingsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationPanel {
    /**
     * Static, so every panel instance shares one lock; it guards the scans in mergeNotification
     * and onNotificationRemoved.
     */
    private static final Lock lock = new ReentrantLock();
    Context context;
    private List<NotificationInfo> notifications;
    NotificationAdapter adapter;
    NLService service;
    Handler handler = new Handler();
    /**
     * Posted by getView while an item shows "just now"; it only redraws the list so time labels
     * are formatted again.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    };
    /**
     * Read once in the constructor, so a settings change takes effect only for a panel created
     * afterwards.
     */
    boolean privacyEnabled = false;

    public NotificationPanel(Context context) {
        this.context = context;
        // Bind to the service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && NotificationSettingsActivity.isNotificationListenerEnabled(context)) {
            Intent intent = new Intent(context, NLService.class);
            intent.setAction("com.dravibex.notification.NLService.ACTION_CUSTOM");
            // Binding completes asynchronously, so service stays null until onServiceConnected
            // runs, and cancel calls made before that do nothing.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        privacyEnabled = AppPrefs.getSettings(context).getBoolean("KEY_ENABLE_PRIVACY", false);

        notifications = new ArrayList<>();
        adapter = new NotificationAdapter();
        IntentFilter mIntentFilter = new IntentFilter("com.accessibility.CATCH_NOTIFICATION");
        mIntentFilter.addAction("com.accessibility.REMOVE_NOTIFICATION");
        // Only in-process broadcasts with these two actions reach the receiver, and release must
        // unregister it.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, mIntentFilter);
    }

    /**
     * Cancels by key on API 20 and up and by package, tag and id on API 18 and 19; below API 18
     * nothing is cancelled.
     */
    public void cancelSystemNotification(NotificationInfo notificationInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            cancelByKey(notificationInfo.key);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cancelByTag(notificationInfo.packageName, notificationInfo.tag, notificationInfo.id);
        }
    }

    /**
     * Does nothing when the service is not connected, and a SecurityException from the service is
     * ignored.
     */
    public void cancelByTag(String pkg, String tag, int id) {
        if (service != null) {
            try {
                service.cancelNotification(pkg, tag, id);
            } catch (SecurityException e) {
            }
        }
    }

    public void cancelByKey(String key) {
        if (service != null) {
            try {
                service.cancelNotification(key);
            } catch (SecurityException e) {
            }
        }

    }

    public void addNotification(Notification notification, String packageName, long when, String tag, int id, String key) {
        String title = null, message = null;
        if (isProgressNotification(notification)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // get returns null when the extra is missing, so toString throws and the catch
                // leaves title null.
                title = notification.extras.get(Notification.EXTRA_TITLE).toString();
            } catch (Exception e) {
            }
            // Defaults to an empty string, so a notification without text still gets listed with
            // an empty message.
            message = "";
            try {
                message = notification.extras.get(Notification.EXTRA_TEXT).toString();
            } catch (Exception e) {
            }
            String bigText = null;
            try {
                String template = notification.extras.getString("android.template", "");
                // For inbox style, each line is followed by a newline; for example, lines "a" and
                // "b" give "a\nb\n", which the trim below turns into "a\nb".
                if (template.equals(Notification.InboxStyle.class.getName()) && notification.extras.containsKey(Notification.EXTRA_TEXT_LINES)) {
                    CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                    bigText = "";
                    for (CharSequence line : lines) {
                        bigText += (line + "\n");
                    }
                } else
                    bigText = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT, "").toString();
                // A big title, when present, replaces the normal title; the normal title is the
                // fallback if the big one is null.
                if (notification.extras.containsKey(Notification.EXTRA_TITLE_BIG))
                    title = notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG, title).toString();
            } catch (Exception e) {
            }


            // Big text replaces the message only when it is longer than 3 characters before
            // trimming; for example, "ok" keeps the plain text, while "ok\n\n" (length 4) becomes
            // "ok".
            if (bigText != null && bigText.length() > 3) message = bigText.trim();
        } else {
            List<String> mTextList = null;
            try {
                mTextList = extractText(notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null list means the reflective read failed, so the notification is dropped.
            if (mTextList == null) return;

            // With two or more texts, the second is the message and the first becomes the title;
            // for example, ["Alice", "Hi there"] gives title "Alice" and message "Hi there".
            if (mTextList.size() > 1) {

                AppLog.log(mTextList.toString());
                message = mTextList.get(1);
            }
            if (message == null) {
                // String.valueOf turns a null ticker into the text "null", which the check below
                // rejects.
                message = String.valueOf(notification.tickerText);
            }
            // With no texts at all, the message is added so the title equals the message.
            if (mTextList.size() == 0) mTextList.add(message);
            if (message == null || message.equals("null")) return;
            title = mTextList.get(0);
        }

        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.largeIcon = notification.largeIcon;
        notificationInfo.title = title;
        notificationInfo.message = message;
        // A notification time (when) of 0 or less is replaced by the current time.
        notificationInfo.when = notification.when > 0 ? notification.when : System.currentTimeMillis();
        notificationInfo.id = id;
        notificationInfo.key = key;
        notificationInfo.packageName = packageName;
        notificationInfo.smallIcon = notification.icon;
        notificationInfo.number = notification.number;
        notificationInfo.contentIntent = notification.contentIntent;
        notificationInfo.tag = tag;

        // Either branch leaves the newest entry at index 0; a merge replaces the older copy
        // instead of adding a second row.
        if (mergeNotification(notificationInfo)) adapter.notifyDataSetChanged();
        else {


            notifications.add(0, notificationInfo);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keys exist only on API 20 and up, so below that key stays null and removal matching relies
     * on id, package and tag.
     */
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        String key = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            key = sbn.getKey();
        addNotification(notification, sbn.getPackageName(), sbn.getPostTime(), sbn.getTag(), sbn.getId(), key);
    }


    // A notification whose content view calls setProgress is treated as a progress notification
    private boolean isProgressNotification(Notification notification) {
        if (notification.contentView != null) {
            // mActions is a private RemoteViews field read by reflection; if it is missing or not
            // a List, the notification is not treated as progress.
            Object mActions = ReflectionUtils.getFieldValue(notification.contentView, "mActions");
            if (mActions instanceof List) {
                for (Object action : (List) mActions) {
                    if (action.getClass().getName().equals("android.widget.RemoteViews$ReflectionAction")) {
                        Object methodName = ReflectionUtils.getFieldValue(action, "methodName");
                        // newer Android versions name the field mMethodName
                        if (methodName == null) methodName = ReflectionUtils.getFieldValue(action, "mMethodName");
                        if (methodName instanceof String && ((String) methodName).equals("setProgress")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true after replacing the first entry that isDuplicateOf reports as matching; the old
     * entry is removed and the new one goes to index 0. Returns false, leaving the list unchanged,
     * when nothing matches.
     */
    private boolean mergeNotification(NotificationInfo notificationInfo) {
        lock.lock();
        try {

            for (int i = 0; i < notifications.size(); i++) {
                if (notificationInfo.isDuplicateOf(notifications.get(i))) {
                    notifications.remove(i);
                    notifications.add(0, notificationInfo);
                    AppLog.log("VAO DAY KO");
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes only the first entry that matchesKey accepts; a null package name returns without
     * any change.
     */
    public void onNotificationRemoved(StatusBarNotification sbn) {
        lock.lock();
        try {

            String key = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                key = sbn.getKey();
            String packageName = sbn.getPackageName();
            if (packageName == null) return;
            String tag = sbn.getTag();
            int id = sbn.getId();

            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).matchesKey(key, id, packageName, tag)) {
                    notifications.remove(i);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } finally {
            lock.unlock();
        }

    }

    public NotificationAdapter getAdapter() {
        return adapter;
    }

    // Reads the texts set on the content view by parcelling its actions
    private static List<String> extractText(Notification notification) {
        RemoteViews views = notification.contentView;
        List<String> mTextList = new ArrayList<>();
        try {
            // contentView may be null, and then this line throws; the catch below turns that into
            // a null result.
            Field actionsField = views.getClass().getDeclaredField("mActions");
            actionsField.setAccessible(true);
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) actionsField.get(views);
            for (Parcelable action : actions) {
                Parcel parcel = Parcel.obtain();
                // Each action is written to a fresh Parcel and read back from position 0, so the
                // reads follow the action's own write order.
                action.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                int tag = parcel.readInt();
                // Only actions whose leading int equals 2 are read further; the rest are skipped
                // and their parcel recycled.
                if (tag != 2) {
                    parcel.recycle();
                    continue;
                }
                parcel.readInt(); // view ID
                String methodName = parcel.readString();
                if (methodName == null) {
                    parcel.recycle();
                    continue;
                } else if (methodName.equals("setText")) {
                    // One int after the method name is skipped, then the text is read as a
                    // CharSequence.
                    parcel.readInt();
                    String message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                    // Repeated texts are kept once, in order of first appearance, so index 0 is
                    // the first distinct text.
                    if (!mTextList.contains(message)) {
                        mTextList.add(message);
                    }
                }
                parcel.recycle();
            }
        } catch (Exception e) {
            AppLog.logWithTag("NotificationClassifier", e.toString());
            // Any failure discards the texts gathered so far and returns null, which makes
            // addNotification drop the notification.
            mTextList = null;
        }
        return mTextList;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the catch action is handled as a removal.
            if (intent.getAction().equals("com.accessibility.CATCH_NOTIFICATION")) {
                // Below API 18 the extra holds a plain Notification; a fixed tag, id 0 and no key
                // are used for it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Notification notification = (Notification) intent.getParcelableExtra("NOTIFICATION");
                    String packageName = intent.getStringExtra("EXTRA_PACKAGE");
                    long when = intent.getLongExtra("EXTRA_TIME", 0);
                    addNotification(notification, packageName, when, "tag_below_43", 0, null);
                } else {
                    onNotificationPosted((StatusBarNotification) intent.getParcelableExtra("NOTIFICATION"));
                }
            } else {
                onNotificationRemoved((StatusBarNotification) intent.getParcelableExtra("NOTIFICATION"));
            }
        }
    };


    /**
     * Must be called with a context that can unregister the receiver and unbind; after it, the
     * list is empty and no redraw is pending.
     */
    public void release(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        notifications.clear();
        handler.removeCallbacks(refreshRunnable);
        // Unbinding is tried wherever the constructor may have bound, connected or not; the error
        // from unbinding a panel that never bound is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only when NLService returns its LocalBinder to an in-process binding.
            NLService.LocalBinder localBinder = (NLService.LocalBinder) binder;
            service = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * The system notification is cancelled only while the service is connected, but the row is
     * removed from the list either way.
     */
    public void removeItem(int index) {
        if (service != null) {
            NotificationInfo notificationInfo = (NotificationInfo) adapter.getItem(index);
            cancelSystemNotification(notificationInfo);
        }
        adapter.removeAt(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer notifications list directly, so every list change needs notifyDataSetChanged
     * for the view to catch up.
     */
    public class NotificationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return notifications.size();

        }

        public void removeAt(int index) {
            notifications.remove(index);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return notifications.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // Inflates with the application context and no parent; the view holder is stored
                // in the view's tag for reuse.
                view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.notification_item, null);
                holder = new ViewHolder();
                holder.icon = (RecyclingImageView) view.findViewById(R.id.noti_icon);
                holder.title = (TextView) view.findViewById(R.id.noti_title);
                holder.message = (TextView) view.findViewById(R.id.noti_message);
                holder.time = (TextView) view.findViewById(R.id.noti_time);
                holder.counter = (TextView) view.findViewById(R.id.counter);
                holder.appIcon = (CircleImageView) view.findViewById(R.id.app_icon);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();
            NotificationInfo notificationInfo = notifications.get(i);
            holder.time.setText(TimeFormatter.format(context, notificationInfo.when));
            // While an item shows "just now", a redraw is scheduled one minute later so
            // the label can advance. The pending redraw is cancelled first, so at most one is
            // queued.
            if (holder.time.getText().toString().equals(context.getString(R.string.notify_just_now))) {
                AppLog.log("vao day ko removeCallbacks");
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, DateUtils.MINUTE_IN_MILLIS);
            }
            // With a large icon, the posting app's icon is shown as a badge beside it; without
            // one, the small icon is loaded from that app's own resources.
            if (notificationInfo.largeIcon != null) {
                holder.icon.setImageBitmap(notificationInfo.largeIcon);
                try {
                    holder.appIcon.setImageDrawable(context.getPackageManager().getApplicationIcon(notificationInfo.packageName));
                    holder.appIcon.setVisibility(View.VISIBLE);
                } catch (PackageManager.NameNotFoundException e) {
                    // Hides the badge when the posting package is not installed.
                    holder.appIcon.setVisibility(View.GONE);
                }
            } else {
                holder.appIcon.setVisibility(View.GONE);
                PackageManager pm = context.getPackageManager();
                try {
                    Resources remoteAppResources = pm.getResourcesForApplication(notificationInfo.packageName);
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(remoteAppResources, notificationInfo.smallIcon, null));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Clears any image left on a recycled view when the posting package cannot be
                    // found.
                    holder.icon.setImageDrawable(null);
                }
            }
            holder.title.setText(notificationInfo.title);
            // In privacy mode, the message row is hidden instead of filled.
            if (privacyEnabled) holder.message.setVisibility(View.GONE);
            else
                holder.message.setText(notificationInfo.message);
            // The counter shows only for positive numbers; INVISIBLE keeps its space, so row
            // layouts stay aligned.
            if (notificationInfo.number > 0) {
                holder.counter.setText(notificationInfo.number + "");
                holder.counter.setVisibility(View.VISIBLE);
            } else
                holder.counter.setVisibility(View.INVISIBLE);
            return view;
        }

        /**
         * Caches the views found once per inflated row, so recycled rows skip findViewById.
         */
        class ViewHolder {
            RecyclingImageView icon;
            TextView title, message, time, counter;
            CircleImageView appIcon;
        }
    }
}
