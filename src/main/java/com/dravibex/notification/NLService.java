/*
 * Notification listener that rebroadcasts posted and removed notifications from selected apps as
 * local broadcasts carrying the StatusBarNotification. Apps are selected through the same
 * preferences as the accessibility service, loaded in onCreate. When bound with its custom action,
 * it returns an in-process LocalBinder instead of the framework's listener binder.
 */
package com.dravibex.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dravibex.appselect.AppPrefs;

public class NLService extends NotificationListenerService {

    private String tag = this.getClass().getSimpleName();

    SharedPreferences prefs;

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        IBinder result;
        // super.onBind is still called before the local binder is returned. Any other action gets
        // the framework's listener binder.
        if (intent.getAction().equals("com.dravibex.notification.NLService.ACTION_CUSTOM")) {
            super.onBind(intent);
            result = binder;
        } else {
            result = super.onBind(intent);
        }

        return result;
    }

    public class LocalBinder extends Binder {
        /**
         * Gives same-process callers direct access to the running service instance.
         */
        NLService getService() {
            return NLService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = AppPrefs.getSelectedAppsPrefs(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Apps without a stored true flag for their package name are skipped, the same rule the
        // accessibility service uses.
        if (!prefs.getBoolean(sbn.getPackageName(), false))
            return;

        // only forward notifications that are neither ongoing nor sticky
        if (!sbn.isOngoing() && sbn.isClearable()) {
            try {
                // Uses the same action as the accessibility service, but the "NOTIFICATION" extra
                // here is a StatusBarNotification with no package or time extras. The extra's type
                // therefore depends on which service sent it.
                Intent i = new Intent("com.accessibility.CATCH_NOTIFICATION");
                i.putExtra("NOTIFICATION", sbn);
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            } catch (Exception e) {
                Log.e(tag, e.toString());
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals are forwarded without the ongoing or clearable check, so receivers may see
        // removals for notifications that were never forwarded when posted.
        if (!prefs.getBoolean(sbn.getPackageName(), false))
            return;

        try {
            Intent i = new Intent("com.accessibility.REMOVE_NOTIFICATION");
            i.putExtra("NOTIFICATION", sbn);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

}
