/*
 * Long-running, unbound service that keeps the lock screen tied to screen and call events.
 * onCreate registers a ScreenStateReceiver for screen on/off and installs a PhoneCallListener that
 * writes callState. It then publishes itself through the static instance so the receiver can read
 * callState. onDestroy undoes each registration and clears instance. If the service is created
 * while the screen is already off and the lock flag is set, it starts LockScreenService at once.
 */
package com.dravibex.lock.screen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dravibex.util.AppLog;
import com.dravibex.util.PhoneCallListener;
import com.dravibex.lockscreen.LockScreenService;

public class MainService extends Service {

	/**
	 * Call phase as seen by the phone listener; ScreenStateReceiver starts the lock only when this
	 * is STATE_NORMAL.
	 */
	public enum ServiceState {
		STATE_NORMAL, STATE_OUTGOING, STATE_INCOMMING
	};

	/**
	 * Set at the end of onCreate and cleared in onDestroy, so it is null whenever the service is
	 * not running and callers must null-check it.
	 */
	private static MainService instance;

	public static MainService getInstance() {
		return instance;
	}

	private SharedPreferences prefs = null;

	PendingIntent alarmIntent;

	private ScreenStateReceiver screenReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Written by the telephony callbacks and read from ScreenStateReceiver; the idle, ended and
	 * cancelled callbacks all return it to STATE_NORMAL.
	 */
	public ServiceState callState = ServiceState.STATE_NORMAL;

	private PhoneCallListener phoneListener;

	@Override
	public void onCreate() {
		AppLog.log("CREAETE SERVICE");
		super.onCreate();

		prefs = this.getSharedPreferences("SettingPreference",
				Context.MODE_PRIVATE);

		// register receiver that handles screen on and screen off logic
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.setPriority(999);
		screenReceiver = new ScreenStateReceiver(prefs);
		this.registerReceiver(screenReceiver, filter);

		// Phone state
		phoneListener = new PhoneCallListener() {

			@Override
			public void onIncomingCall() {
				callState = ServiceState.STATE_INCOMMING;
			}

			@Override
			public void onOutgoingCall() {
				callState = ServiceState.STATE_OUTGOING;
			}

			@Override
			public void onCallIdle() {
				callState = ServiceState.STATE_NORMAL;
			}

			@Override
			public void onCallEnded() {
				callState = ServiceState.STATE_NORMAL;
			}

			@Override
			public void onCallCancelled() {
				callState = ServiceState.STATE_NORMAL;
			}

		};
		TelephonyManager tManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		tManager
				.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Assigned only after the receiver and the listener are in place, so a caller that sees a
		// non-null instance also sees a callState that is being kept up to date.
		instance = this;

		// On API 17 and below the service is put in the foreground with an empty notification
		// under id 1000; onDestroy uses the same version test before calling stopForeground.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Notification notification = new Notification();
			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
			this.startForeground(1000, notification);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOff = false;
		// isScreenOn is used below API 20 and isInteractive from API 20 on; both report whether
		// the device is awake.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			isScreenOff = !pm.isScreenOn();
		} else {
			isScreenOff = !pm.isInteractive();
		}

		if (isScreenOff
				&& prefs.getBoolean("check_box", false)) {
			startService(new Intent(this, LockScreenService.class));
		}

	}

	@Override
	public void onDestroy() {
		AppLog.log("onDestroy SERVICE ");

		if (screenReceiver == null)
			AppLog.log("screenStateReceiver null cmnr");

		// unregister receiver that handles screen on and screen off logic
		this.unregisterReceiver(screenReceiver);

		if (alarmIntent != null) {
			AlarmManager alarmManager = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(alarmIntent);
		}
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.stopForeground(true);
		}

		if (phoneListener != null) {
			TelephonyManager telephonyManager = ((TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE));
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_NONE);
		}

		instance = null;

		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags,
			int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the start
		// intent carries no commands, so all setup lives in onCreate.
		return START_STICKY;
	};

}
