/*
 * Accessibility service that, on Android versions below API 18, turns notification-state events
 * into local "com.accessibility.CATCH_NOTIFICATION" broadcasts. Each broadcast carries the
 * Notification, its package name and the event time. Only apps whose package name is stored as
 * true in the selected-apps preferences are forwarded, and those preferences are read when the
 * service connects. The static isServiceEnabled lets other code check whether the system
 * accessibility settings list this component.
 */
package com.dravibex.notification;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.dravibex.appselect.AppPrefs;
import com.dravibex.util.AppLog;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MyAccessibilityService extends AccessibilityService {

    /**
     * Filled in and applied in onServiceConnected, which configures the service at runtime.
     */
    private final AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();

    SharedPreferences prefs;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // On API 18 and up, every event is ignored here. NLService in this package sends the same
        // broadcast action through the notification listener API.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                String packageName = (String) event.getPackageName();
                // prefs is assigned in onServiceConnected. A package with no stored key reads as
                // false and is skipped.
                if (!prefs.getBoolean(packageName, false))
                    return;

                // For notification-state events, the parcelable data holds the Notification. It
                // can be null, and then nothing is sent.
                Notification notification = (Notification) event.getParcelableData();
                if (notification != null) {
                    try {
                        Intent i = new Intent("com.accessibility.CATCH_NOTIFICATION");
                        i.putExtra("NOTIFICATION", notification);
                        i.putExtra("EXTRA_PACKAGE", packageName);
                        i.putExtra("EXTRA_TIME", event.getEventTime());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
        AppLog.log("MyAccessibilityService + onInterrupt");
    }

    @Override
    public void onServiceConnected() {
        AppLog.log("MyAccessibilityService + onServiceConnected");

        prefs = AppPrefs.getSelectedAppsPrefs(this);

        // Limits delivery to notification events with generic feedback, and to at most one event
        // of a type every 100 ms.
        serviceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        serviceInfo.notificationTimeout = 100;
        setServiceInfo(serviceInfo);
    }

    public static boolean isServiceEnabled(Context context) {
        // Builds the "package/fully.qualified.ClassName" form in which
        // ENABLED_ACCESSIBILITY_SERVICES lists components.
        final String service = context.getPackageName() + "/" + MyAccessibilityService.class.getName();

        Log.v("MyAccessibilityService", "service " + service);

        // If the setting is missing, the value stays 0 and the method returns false below.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {

        }
        final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled != 1) {
            return false;
        }

        final String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        if (settingValue == null) {
            return false;
        }

        colonSplitter.setString(settingValue);
        // Example: the value "a/b.C:pkg/x.MyAccessibilityService" splits on ':' into two names.
        // The second matches when pkg is this app's package, and names are compared ignoring case.
        while (colonSplitter.hasNext()) {
            final String componentName = colonSplitter.next();
            if (componentName.equalsIgnoreCase(service)) {
                return true;
            }
        }
        return false;
    }

}
