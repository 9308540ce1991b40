/*
 * Robolectric tests of the main settings screen: the lock box with its permission, pattern and
 * service steps, the status-bar pin notification, navigation buttons, store links and their
 * fallbacks, language choice, and the rating prompt on back. setUp grants the overlay permission
 * and clears started services. tearDown clears the static store-build flags so those tests do not
 * affect later ones. Settings are read from the SettingPreference file through prefs().
 */
package com.dravibex.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.lock.screen.MainService;
import com.dravibex.lockscreen.wallpaper.WallpaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> ctl;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        PackFlags.isAmazonBuild = PackFlags.isSamsungBuild = false;
    }

    /**
     * Builds and sets up a fresh activity, keeping its controller in ctl so the language test can
     * see whether the activity was recreated.
     */
    private MainActivity start() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        return ctl.get();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
    }

    private static CheckBox box(Activity a) {
        return (CheckBox) a.findViewById(R.id.enable);
    }

    /**
     * The most recently shown alert dialog in the whole test, not only from the current activity.
     */
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the positive button, then idles so work the click posts gets done.
     */
    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String service(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * The first start with no saved settings finishes the activity, leaves the box off and shows
     * English. check_box without a Pattern stays unchecked and starts no service. Once a Pattern
     * exists, the box restores as checked and MainService starts.
     */
    @Test
    public void mainScreenRestoresLockBoxBehindTamperCheck() {
        MainActivity a = start();
        assertTrue(a.isFinishing());
        assertFalse(box(a).isChecked());
        assertEquals("English", ((TextView) a.findViewById(R.id.select_language_summary)).getText().toString());
        prefs().edit().putBoolean("check_box", true).commit();
        assertFalse(box(start()).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        prefs().edit().putString("Pattern", "x").commit();
        assertTrue(box(start()).isChecked());
        assertEquals(MainService.class.getName(), service(shadowOf(app).getNextStartedService()));
    }

    /**
     * Without overlay permission, the start and each box tap show a new overlay dialog and save
     * nothing. With overlay, storage and phone granted, a tap shows an explanation whose OK
     * requests three permissions. Once camera is also granted, a tap opens SetPatternActivity with
     * request code 11, and a last tap turns the lock off.
     */
    @Test
    public void enableLockBoxAsksPermissionsThenPatternThenRunsService() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = start();
        AlertDialog first = latest();
        assertEquals(a.getString(R.string.overlay_permission), shadowOf(first).getMessage().toString());
        box(a).performClick();
        assertNotSame(first, latest());
        assertEquals(a.getString(R.string.overlay_permission), shadowOf(latest()).getMessage().toString());
        assertFalse(prefs().contains("check_box"));
        assertFalse(box(a).isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        box(a).performClick();
        assertEquals(a.getString(R.string.content_enable_permission), shadowOf(latest()).getMessage().toString());
        assertFalse(box(a).isChecked());
        assertFalse(prefs().contains("check_box"));
        ok(latest());
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        box(a).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, r.requestCode);
        assertEquals(SetPatternActivity.class.getName(), r.intent.getComponent().getClassName());
        // Cancel leaves the box off and starts no service.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertFalse(box(a).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        prefs().edit().putString("Pattern", "x").commit();
        // With a Pattern saved, RESULT_OK checks the box and starts MainService.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertTrue(box(a).isChecked());
        assertEquals(MainService.class.getName(), service(shadowOf(app).getNextStartedService()));

        // Unchecking stores false and stops MainService.
        box(a).performClick();
        assertFalse(prefs().getBoolean("check_box", true));
        assertEquals(MainService.class.getName(), service(shadowOf(app).getNextStoppedService()));
    }

    /**
     * Pin on status defaults to on: the first start posts ongoing notification 9011 and stores
     * true. A tap cancels it and stores false, a new start keeps it off, and another tap posts it
     * again.
     */
    @Test
    public void pinBoxPostsAndCancelsOngoingNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainActivity a = start();
        Notification n = shadowOf(nm).getNotification(9011);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(prefs().getBoolean("KEY_PIN_ON_STATUS", false));
        a.findViewById(R.id.enable_pin_on_status).performClick();
        assertNull(shadowOf(nm).getNotification(9011));
        assertFalse(prefs().getBoolean("KEY_PIN_ON_STATUS", true));
        a = start();
        assertNull(shadowOf(nm).getNotification(9011));
        a.findViewById(R.id.enable_pin_on_status).performClick();
        assertNotNull(shadowOf(nm).getNotification(9011));
        assertTrue(prefs().getBoolean("KEY_PIN_ON_STATUS", false));
    }

    /**
     * Set pattern starts SetPatternActivity with request code 11. The six other buttons each start
     * their screen in the array's order, and the privacy screen loads its bundled asset page.
     */
    @Test
    public void buttonsOpenTheirScreensAndPrivacyLoadsItsPage() {
        MainActivity a = start();
        a.findViewById(R.id.btn_set_pattern).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, r.requestCode);
        assertEquals(SetPatternActivity.class.getName(), r.intent.getComponent().getClassName());
        int[] ids = {R.id.btn_personalize, R.id.btn_custom_pattern, R.id.btn_set_pattern_photo,
                R.id.btn_skins, R.id.btn_set_notification, R.id.btn_privacy};
        Class<?>[] screens = {PersonalizeActivity.class, SetCustomImageActivity.class, WallpaperActivity.class,
                WallpaperPackSelection.class, NotificationSettingsActivity.class, PrivacyActivity.class};
        Intent i = null;
        for (int k = 0; k < ids.length; k++) {
            a.findViewById(ids[k]).performClick();
            i = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[k].getName(), i.getComponent().getClassName());
        }
        // The last intent started, the privacy one, is used to build PrivacyActivity.
        PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class, i).setup().get();
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Makes a VIEW intent for the uri resolve to a dummy activity; with checkActivities on, only
     * intents that resolve this way can be started.
     */
    private void resolve(String uri) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = ri.activityInfo.name = "store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), ri);
    }

    /**
     * Taps the view and returns the data uri of the activity it started.
     */
    private String click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    /**
     * More-apps uses the market search link when it resolves and falls back to the web page when
     * it does not. Pro opens the page for the ".pro" package. Either store-build flag hides the
     * pro button.
     */
    @Test
    public void storeLinksFallBackToWebAndProIsHiddenOffPlay() {
        String web = "https://play.google.com/store/apps/developer?id=Sample+Publisher";
        String market = "market://search?q=pub:Sample Publisher";
        String pro = "https://play.google.com/store/apps/details?id=" + app.getPackageName() + ".pro";
        // With checkActivities on, starting an intent that does not resolve fails, which is what
        // drives the fallback.
        shadowOf(app).checkActivities(true);
        resolve(web);
        resolve(pro);
        MainActivity a = start();
        assertEquals(web, click(a, R.id.btn_more_free_app));
        resolve(market);
        assertEquals(market, click(a, R.id.btn_more_free_app));
        assertEquals(pro, click(a, R.id.btn_pro_version));
        PackFlags.isAmazonBuild = true;
        assertEquals(View.GONE, start().findViewById(R.id.btn_pro_version).getVisibility());
        PackFlags.isAmazonBuild = false;
        PackFlags.isSamsungBuild = true;
        assertEquals(View.GONE, start().findViewById(R.id.btn_pro_version).getVisibility());
    }

    /**
     * Choosing item 1 saves "es" and updates the summary at once, and OK recreates the activity
     * with Spanish resources. Picking the same language again and pressing OK keeps the same
     * activity instance.
     */
    @Test
    public void languageChoiceIsSavedAndOkRecreatesOnlyOnChange() {
        MainActivity a = start();
        a.findViewById(R.id.btn_custom_language).performClick();
        shadowOf(latest()).clickOnItem(1);
        assertEquals("es", prefs().getString("KEY_SELECTED_LANGUAGE", null));
        assertEquals("Español", ((TextView) a.findViewById(R.id.select_language_summary)).getText().toString());
        ok(latest());
        // A different instance from ctl.get() shows the activity was recreated.
        assertNotSame(a, ctl.get());
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
        a = ctl.get();
        a.findViewById(R.id.btn_custom_language).performClick();
        shadowOf(latest()).clickOnItem(1);
        ok(latest());
        assertSame(a, ctl.get());
    }

    /**
     * With first use two days back, back shows the rating dialog, and its OK opens the app's
     * market page. With the last prompt nine days back, back shows no new dialog and finishes the
     * activity.
     */
    @Test
    public void backAsksForRatingOnceThenLeaves() {
        SharedPreferences rate = app.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
        // 86400000 ms is one day, so first_use lies two days in the past.
        rate.edit().putLong("first_use", System.currentTimeMillis() - 2 * 86400000L).commit();
        MainActivity a = start();
        a.onBackPressed();
        AlertDialog d = latest();
        assertEquals(a.getString(R.string.rate_title), shadowOf(d).getTitle().toString());
        ok(d);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        // Clears the finishing flag so the second back press's finish can be seen on its own.
        shadowOf(a).resetIsFinishing();
        rate.edit().putLong("last_prompt", System.currentTimeMillis() - 9 * 86400000L).commit();
        a.onBackPressed();
        assertSame(d, latest());
        assertTrue(a.isFinishing());
    }
}
