/*
 * Reacts to a broadcast by restarting the lock services and re-posting the status notification,
 * based on flags in the "SettingPreference" store. The services start only when the "check_box"
 * flag is on and a "Pattern" string has been saved. The ongoing notification is posted separately
 * whenever "KEY_PIN_ON_STATUS" is true, so one call can do either, both or neither.
 */
package com.dravibex.lock.screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.dravibex.apps.patternlock.R;
import com.dravibex.lockscreen.LockScreenService;
import com.dravibex.lockscreen.MainActivity;

public class BootComRece extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences mSettings = context.getSharedPreferences(
				"SettingPreference", Context.MODE_PRIVATE);
		// Both conditions must hold: with no saved pattern string, neither service starts even
		// when the flag is on.
		if (mSettings.getBoolean("check_box", false)
				&& mSettings.getString("Pattern", null) != null) {
			context.startService(new Intent(context, MainService.class));
			context.startService(new Intent(context, LockScreenService.class));
		}

		mSettings = context.getSharedPreferences("SettingPreference",
				Context.MODE_PRIVATE);
		if (mSettings.getBoolean("KEY_PIN_ON_STATUS", false)) {
			Intent resultIntent = new Intent(context.getApplicationContext(),
					MainActivity.class);

			PendingIntent contentIntent = PendingIntent.getActivity(context
					.getApplicationContext(), 62,
					resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context.getApplicationContext()).setSmallIcon(
					R.mipmap.ic_launcher).setContentTitle(
					context.getString(com.cmcm.adsdk.R.string.app_name)).setContentText(
					context.getString(R.string.notification_message));

			// Because the notification is ongoing and auto-cancel is off, tapping it opens
			// MainActivity without removing it. Id 9011 is shared with OnUpgradeReceiver, so a
			// later post replaces this one instead of adding a second.
			builder.setAutoCancel(false).setOngoing(true).setContentIntent(
					contentIntent);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(9011, builder.build());
		}

	}

}
