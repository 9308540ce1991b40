/*
 * Robolectric tests of the app's broadcast receivers: boot and package-upgrade restarts, screen
 * on/off handling, and call-state tracking in MainService. Each check sends or delivers a
 * broadcast, idles the main looper and reads which services were started, by short class name and
 * in start order. The tests share the SettingPreference file and the static
 * ScreenStateReceiver.screenOn, so setUp resets that flag and drains pending work first.
 */
package com.dravibex.lock.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.telephony.*;

import com.dravibex.lockscreen.LockScreenService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SettingPreference", 0);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ServiceController<MainService> main;

    @Before
    public void setUp() {
        // Sets the static screen flag to on, so each test begins from the same screen state.
        ScreenStateReceiver.screenOn = true;
        shadowOf(Looper.getMainLooper()).idle();
        // Drops services started during app setup, so started() lists only the ones the test's own
        // broadcasts start.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        if (main != null) main.destroy();
    }

    /**
     * Finds a receiver registered at run time by its class; returns null when no receiver of that
     * type is registered.
     */
    private BroadcastReceiver registered(Class<?> type) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(w.broadcastReceiver)) return w.broadcastReceiver;
        }
        return null;
    }

    private String send(Intent intent) {
        app.sendBroadcast(intent);
        return started();
    }

    /**
     * Idles the main looper so queued broadcasts are delivered, then drains every started-service
     * intent. The greedy regex keeps only the text after the last dot, so a name ending in
     * ".MainService" becomes "MainService". An empty string means nothing was started.
     */
    private String started() {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder started = new StringBuilder();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.append(i.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
        }
        return started.toString().trim();
    }

    /**
     * Drives the shadow telephony state, which notifies registered phone-state listeners; the
     * number passed is a fixed sample.
     */
    private void call(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550100");
    }

    /**
     * Boot restarts nothing unless check_box is true and a Pattern is saved. With both set,
     * MainService and then LockScreenService start, and notification 9011 appears once
     * KEY_PIN_ON_STATUS is true as well.
     */
    @Test
    public void bootRestartsServicesWhenEnabledWithPatternAndPins() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        prefs.edit().putBoolean("check_box", true).commit();
        // check_box alone, with no saved Pattern, starts nothing.
        assertEquals("", send(boot));
        prefs.edit().putString("Pattern", "012").putBoolean("check_box", false).commit();
        assertEquals("", send(boot));
        assertNull(shadowOf(notifications).getNotification(9011));
        prefs.edit().putBoolean("check_box", true).putBoolean("KEY_PIN_ON_STATUS", true).commit();
        assertEquals("MainService LockScreenService", send(boot));
        assertNotNull(shadowOf(notifications).getNotification(9011));
    }

    /**
     * The upgrade receiver ignores another package's replacement and an intent with no data. Only
     * the app's own package restarts MainService and posts notification 9011.
     */
    @Test
    public void upgradeActsOnlyForOwnPackage() {
        BroadcastReceiver upgrade = registered(OnUpgradeReceiver.class);
        prefs.edit().putBoolean("check_box", true).putBoolean("KEY_PIN_ON_STATUS", true).commit();
        upgrade.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other")));
        upgrade.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        assertEquals("", started());
        assertNull(shadowOf(notifications).getNotification(9011));
        Intent own = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        upgrade.onReceive(app, own);
        assertEquals("MainService", started());
        assertNotNull(shadowOf(notifications).getNotification(9011));
        // With the device non-interactive, the same intent also starts LockScreenService.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        upgrade.onReceive(app, own);
        assertEquals("MainService LockScreenService", started());
    }

    /**
     * The expected starts for the events ON, OFF, ON, ON are Lock, Lock, nothing, Lock, which
     * fixes how the receiver reacts given the event before.
     */
    @Test
    public void screenStateRules() {
        main = Robolectric.buildService(MainService.class).create();
        Intent on = new Intent(Intent.ACTION_SCREEN_ON), off = new Intent(Intent.ACTION_SCREEN_OFF);
        assertEquals("LockScreenService", send(on));
        assertEquals("LockScreenService", send(off));
        assertEquals("", send(on));
        assertEquals("LockScreenService", send(on));

        BroadcastReceiver receiver = registered(ScreenStateReceiver.class);
        // The receiver is captured before MainService is destroyed; a SCREEN_OFF delivered
        // straight to it afterwards must start no service.
        main.destroy();
        main = null;
        receiver.onReceive(app, off);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * callState follows the phone: ringing is STATE_INCOMMING and stays so when the call is
     * answered, off-hook from idle is STATE_OUTGOING, and idle returns to STATE_NORMAL. While a
     * call is ringing or under way, screen-off starts no lock.
     */
    @Test
    public void callStateMovesMainServiceAndBlocksLock() {
        main = Robolectric.buildService(MainService.class).create();
        MainService service = main.get();
        Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(MainService.ServiceState.STATE_INCOMMING, service.callState);
        assertEquals("", send(off));
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(MainService.ServiceState.STATE_INCOMMING, service.callState);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(MainService.ServiceState.STATE_NORMAL, service.callState);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(MainService.ServiceState.STATE_OUTGOING, service.callState);
        assertEquals("", send(off));
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(MainService.ServiceState.STATE_NORMAL, service.callState);
        // A ring that ends without being answered returns the state to normal, and screen-off
        // starts the lock again.
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(MainService.ServiceState.STATE_NORMAL, service.callState);
        assertEquals("LockScreenService", send(off));
    }
}
