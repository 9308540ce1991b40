/*
 * Robolectric tests of the app-selection screen. It lists launchable apps by label. A tap stores
 * the app's choice in AppPrefs, which decides whether NLService forwards that app's notifications.
 * The sort menu reverses the order, and a search intent filters labels without regard to case.
 */
package com.dravibex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.appselect.AppItem;
import com.dravibex.appselect.AppPrefs;
import com.dravibex.notification.NLService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AppSelectionActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Installs three launcher apps and makes AsyncTask work run on the calling thread, so the list
     * is filled by the time the activity is set up.
     */
    @Before
    public void installApps() {
        install("com.alpha", "Alpha");
        install("com.chat", "Big CHAT");
        install("com.zed", "Zed chat");
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        });
    }

    /**
     * Registers the package through the wallpaper-pack test helper, then adds a main activity with
     * a MAIN/LAUNCHER filter so the app counts as launchable.
     */
    private void install(String pkg, String label) {
        WallpaperPackSelectionTest.install(pkg, label);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Builds the activity through its full lifecycle and idles the main looper, so posted list
     * updates land before the list is read.
     */
    private static AppSelectionActivity open(Intent intent) {
        AppSelectionActivity activity = Robolectric.buildActivity(AppSelectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> labels(AppSelectionActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lvAppList);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(((AppItem) list.getItemAtPosition(i)).label);
        }
        return labels;
    }

    @Test
    public void listsAppsTapSavesChoiceSortReverses() {
        AppSelectionActivity activity = open(new Intent());
        List<String> labels = labels(activity);
        // The app itself appears too, and the labels come in ascending alphabetical order.
        assertEquals(Arrays.asList("Alpha", "Big CHAT", "Pattern Lock", "Zed chat"), labels);

        final List<Intent> forwarded = new ArrayList<>();
        // Records each intent NLService forwards on the local broadcast action, to count which
        // notifications get through.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                forwarded.add(intent);
            }
        }, new IntentFilter("com.accessibility.CATCH_NOTIFICATION"));
        NLService service = Robolectric.buildService(NLService.class).create().get();
        // A notification from com.chat, the package behind list position 1 (Big CHAT).
        StatusBarNotification sbn = new StatusBarNotification("com.chat", "com.chat", 1, null, 1000, 0,
                new Notification.Builder(context).setContentTitle("Hi").build(), Process.myUserHandle(), null, 1L);

        ListView list = (ListView) activity.findViewById(R.id.lvAppList);
        // Tapping position 1 selects Big CHAT: the choice is stored under its package, its switch
        // turns on, and one notification from it is forwarded.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(AppPrefs.getSelectedAppsPrefs(context).getBoolean("com.chat", false));
        assertTrue(((SwitchCompat) list.getChildAt(1).findViewById(R.id.applist_item_image)).isChecked());
        service.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, forwarded.size());

        // A second tap clears the choice, so the next notification is not forwarded and the count
        // stays at 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(AppPrefs.getSelectedAppsPrefs(context).getBoolean("com.chat", true));
        service.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, forwarded.size());

        // Sort reverses the current order; labels is reversed in place for the comparison.
        shadowOf(activity).clickMenuItem(R.id.apps_menu_sort);
        Collections.reverse(labels);
        assertEquals(labels, labels(activity));
    }

    @Test
    public void searchListsMatchingAppsIgnoringCase() {
        // The query "chAT" matches "Big CHAT" and "Zed chat" whatever their case, and their order
        // is kept.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "chAT");
        assertEquals(Arrays.asList("Big CHAT", "Zed chat"), labels(open(search)));
    }
}
