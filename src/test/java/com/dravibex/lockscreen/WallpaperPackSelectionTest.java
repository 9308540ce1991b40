/*
 * Tests WallpaperPackSelection, which loads a default skin and then installed wallpaper packs in
 * the background into its adapter. Packages are faked by installing PackageInfo records in the
 * shadow package manager, and open() waits until the adapter holds the expected count. Rows are
 * built straight from the adapter, so each call to row() reflects the current selection. The tests
 * cover selecting, rating and uninstalling a pack, refreshing from the menu, rotation while
 * loading, and picking a custom background, all checked against the SettingPreference store.
 */
package com.dravibex.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.lockscreen.wallpaper.WallpaperActivityTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPackSelectionTest {
    /**
     * Package name of the pack installed as a theme in the first test.
     */
    static final String BLUE = "com.dravibex.lockscreen.theme.blue";
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SettingPreference", 0);

    /**
     * Registers a package with a fixed label so the activity can find and show it.
     */
    static void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /**
     * Builds the activity and waits for its background load to reach the given number of entries,
     * default included.
     */
    static WallpaperPackSelection open(int packs) throws Exception {
        WallpaperPackSelection a = Robolectric.buildActivity(WallpaperPackSelection.class).setup().get();
        WallpaperActivityTest.waitFor(() -> a.adapter.getCount() == packs);
        return a;
    }

    /**
     * Builds a fresh row view for position i from the adapter.
     */
    static View row(WallpaperPackSelection a, int i) {
        return a.adapter.getView(i, null, a.gridView);
    }

    static String label(View row) {
        return ((TextView) row.findViewById(R.id.package_name)).getText().toString();
    }

    @Test
    public void packsListedSelectedRatedUninstalledAndRefreshed() throws Exception {
        install(BLUE, "Blue");
        install("com.other.app", "Other");
        // Two packages are installed but only the default and Blue are listed, so com.other.app is
        // filtered out.
        WallpaperPackSelection a = open(2);
        View def = row(a, 0);
        assertEquals(a.getString(R.string.default_skin), label(def));
        // The default entry cannot be uninstalled, and its thumbnail, set asynchronously, comes
        // from R.drawable.wall0.
        assertEquals(View.GONE, def.findViewById(R.id.btn_uninstall).getVisibility());
        ImageView thumb = def.findViewById(R.id.package_thumb);
        WallpaperActivityTest.waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() == R.drawable.wall0);
        View blue = row(a, 1);
        assertEquals("Blue", label(blue));

        // Clicking a row stores its package as KEY_SELECTED_SKIN, and a rebuilt row then shows it
        // checked.
        blue.performClick();
        assertEquals(BLUE, prefs.getString("KEY_SELECTED_SKIN", null));
        assertTrue(((CheckBox) row(a, 1).findViewById(R.id.checkbox)).isChecked());

        blue.findViewById(R.id.btn_rate).performClick();
        // Rating opens the store page for the pack through startActivityForResult.
        assertEquals(Uri.parse("market://details?id=" + BLUE), shadowOf(a).getNextStartedActivityForResult().intent.getData());

        // Uninstall asks for confirmation; the looper is drained after OK so the delete intent has
        // been started.
        blue.findViewById(R.id.btn_uninstall).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult del = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(13, del.requestCode);
        assertEquals(Intent.ACTION_DELETE, del.intent.getAction());
        assertEquals("package:" + BLUE, del.intent.getDataString());
        // The package is removed from the shadow package manager before the result is delivered,
        // so the reload after the result sees it gone; the list drops to the default alone and the
        // selected skin falls back to the app's own package.
        shadowOf(a.getPackageManager()).deletePackage(BLUE);
        shadowOf(a).receiveResult(del.intent, Activity.RESULT_OK, null);
        WallpaperActivityTest.waitFor(() -> a.adapter.getCount() == 1);
        assertEquals(a.getPackageName(), prefs.getString("KEY_SELECTED_SKIN", null));

        install("com.dravibex.lockscreen.theme.red", "Red");
        // Refreshing from the menu reloads the list and picks up the newly installed Red pack.
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        WallpaperActivityTest.waitFor(() -> a.adapter.getCount() == 2);
        assertEquals("Red", label(row(a, 1)));
    }

    @Test
    public void rotationWhileLoadingClosesTheLoadingDialog() {
        // Holding AsyncTask work in a paused executor keeps the load unfinished, so the loading
        // dialog is still showing when the activity is recreated.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<WallpaperPackSelection> c = Robolectric.buildActivity(WallpaperPackSelection.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Recreating dismisses the old activity's dialog; running the held tasks then lets the new
        // activity finish loading with only the default entry.
        c.recreate();
        assertFalse(loading.isShowing());
        tasks.runAll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, c.get().adapter.getCount());
    }

    @Test
    public void customBackgroundPickedCopiedAndCleared() throws Exception {
        WallpaperPackSelection a = open(1);
        CheckBox box = a.findViewById(R.id.enable_custom_bg);
        box.performClick();
        // Checking the box asks for an image with request code 10 through a wrapper intent whose
        // EXTRA_INTENT is ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A cancelled pick leaves the box unchecked.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(box.isChecked());

        File src = File.createTempFile("pick", ".png");
        WallpaperActivityTest.png(src, 3);
        box.performClick();
        pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        // A picked file is copied byte for byte to files/bg/bg_tmp, and that path is stored as
        // BACKGROUND; the box is checked and the default row is no longer marked.
        File bg = new File(a.getFilesDir(), "bg/bg_tmp");
        assertEquals(bg.getPath(), prefs.getString("BACKGROUND", null));
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(bg.toPath()));
        assertTrue(box.isChecked());
        assertFalse(((CheckBox) row(a, 0).findViewById(R.id.checkbox)).isChecked());

        // Unchecking resets BACKGROUND to empty and marks the default row as selected again.
        box.performClick();
        assertEquals("", prefs.getString("BACKGROUND", null));
        assertTrue(((CheckBox) row(a, 0).findViewById(R.id.checkbox)).isChecked());
    }
}
