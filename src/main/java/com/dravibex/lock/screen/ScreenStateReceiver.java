/*
 * Turns screen on/off broadcasts into starts of LockScreenService, using the static screenOn flag
 * to track whether a screen-off was seen since the last screen-on. MainService registers it at
 * runtime, and it reads MainService.callState so that no lock starts during a call.
 */
package com.dravibex.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dravibex.lockscreen.LockScreenService;

public class ScreenStateReceiver extends BroadcastReceiver {

	public static boolean screenOn = true;

	SharedPreferences prefs;

	public ScreenStateReceiver(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOn = false;
			if (MainService.getInstance() != null
					&& MainService.getInstance().callState == MainService.ServiceState.STATE_NORMAL) {
				context.startService(new Intent(context, LockScreenService.class));
			}
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// The first SCREEN_ON after a SCREEN_OFF only resets the flag, because the screen-off
			// already started the lock; a SCREEN_ON with no preceding SCREEN_OFF starts it here.
			if (!screenOn) {
				screenOn = true;

			} else {
				context.startService(new Intent(context, LockScreenService.class));
			}

		}

	}

}
