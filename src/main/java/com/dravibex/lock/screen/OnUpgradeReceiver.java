/*
 * Handles a package broadcast and acts only when its data names this app's own package, restarting
 * what an install or upgrade leaves stopped. With the "check_box" flag on, it starts MainService,
 * and also LockScreenService if the screen is off at that moment. Separately, it re-posts the
 * ongoing notification when "KEY_PIN_ON_STATUS" is set. Unlike BootComRece, it does not require a
 * saved pattern before starting services.
 */
package com.dravibex.lock.screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.dravibex.apps.patternlock.R;
import com.dravibex.lockscreen.LockScreenService;
import com.dravibex.lockscreen.MainActivity;

public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String dataString = intent.getDataString();
            if (dataString == null) {
                return;
            }
            // Package broadcasts carry data of the form "package:<name>", so events for any other
            // package fail this exact comparison and are ignored.
            if (dataString.equals("package:" + context.getPackageName())) {
                //start service.

                SharedPreferences prefs = context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);

                if (prefs.getBoolean("check_box", false)) {
                    context.startService(new Intent(context, MainService.class));
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOff = false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                        isScreenOff = !pm.isScreenOn();
                    } else {
                        isScreenOff = !pm.isInteractive();
                    }
                    // Starting an already running service does not run its onCreate again, so
                    // MainService's own screen-off check may not fire; this start covers that
                    // case.
                    if (isScreenOff) {
                        context.startService(new Intent(context, LockScreenService.class));
                    }
                }

                prefs = context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
                if (prefs.getBoolean("KEY_PIN_ON_STATUS", false)) {
                    Intent resultIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                    // Same request code 62 and notification id 9011 as BootComRece, so
                    // FLAG_UPDATE_CURRENT updates the existing pending intent and the notification
                    // replaces any earlier one.
                    PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 62, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(context.getString(com.cmcm.adsdk.R.string.app_name))
                            .setContentText(context.getString(R.string.notification_message));

                    builder.setAutoCancel(false).setOngoing(true).setContentIntent(contentIntent);
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(9011, builder.build());
                }
            }
        }
    }
}
