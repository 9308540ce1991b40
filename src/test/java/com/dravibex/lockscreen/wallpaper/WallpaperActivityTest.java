/*
 * Exercises WallpaperActivity end to end under Robolectric. A local HttpServer from
 * WallpaperServer serves PNG files, and the JVM HTTP proxy properties route the app's requests to
 * it. The connectivity shadow switches the network off and on. Static helpers, also used by
 * WallpaperPreviewActivityTest, reset global state, write test images, poll until an asynchronous
 * condition holds, and reach into a fragment's ExpandableListView to read items and tiles. Each
 * test builds the activity, finds one tab's list and drives it by clicks, then checks views,
 * WallpaperPrefs and started intents.
 */
package com.dravibex.lockscreen.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dravibex.apps.patternlock.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import wallpaperserver.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    HttpServer server;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        reset(null);
    }

    @After
    public void tearDown() {
        reset(server);
    }

    /**
     * Runs both before and after each test. It stops any running server at once, drops the proxy
     * properties, destroys the ImageLoader singleton and nulls WallpaperRepository's static
     * instance, so no test sees another's downloads or cached lists.
     */
    static void reset(HttpServer server) {
        if (server != null) server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        ReflectionHelpers.setStaticField(WallpaperRepository.class, "instance", null);
    }

    /**
     * Writes a w-by-3 ARGB PNG. The width is what the tests later read back to tell which file a
     * decoded bitmap came from.
     */
    public static void png(File f, int w) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Polls for up to 8 seconds of wall time. Between checks it runs due main-looper tasks and
     * sleeps 20 ms so server and loader threads can progress. The final assert fails the test if
     * the condition never held.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Idles first so pending fragment transactions have run, then returns the list view of the
     * first fragment of the given type. If none is attached, an AssertionError names the type.
     */
    static ExpandableListView list(WallpaperActivity a, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (ExpandableListView) f.getView().findViewById(R.id.listview);
        throw new AssertionError(type);
    }

    static List<WallpaperItem> items(ExpandableListView l) {
        return ((WallpaperGroup) l.getExpandableListAdapter().getGroup(0)).items;
    }

    /**
     * Tiles sit two per row, so item i is in row i / 2, on the left for even i and on the right
     * for odd i. For example, i = 3 is the right tile of row 1.
     */
    static WallpaperItemLayout tile(ExpandableListView l, int i) {
        View row = l.getExpandableListAdapter().getChildView(0, i / 2, false, null, l);
        return (WallpaperItemLayout) row.findViewById(i % 2 == 0 ? R.id.item_left : R.id.item_right);
    }

    @Test
    public void recommendedTabShowsErrorOfflineAndServedFilesOnceOnline() throws Exception {
        File dir = Files.createTempDirectory("walls").toFile();
        png(new File(dir, "a.png"), 5);
        png(new File(dir, "b.png"), 5);
        // Port 0 lets the server take any free port, which is then copied into the proxy port
        // property.
        server = WallpaperServer.start(dir, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored after the activity starts offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        WallpaperActivity a = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        ExpandableListView l = list(a, RecommendedWallpaperFragment.class);
        View error = ((View) l.getParent()).findViewById(R.id.network_unavailable_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, l.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After the connectivity broadcast, two items in one group means both served files were
        // listed.
        waitFor(() -> l.getExpandableListAdapter().getGroupCount() == 1 && items(l).size() == 2);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, l.getVisibility());
        assertTrue(items(l).get(1).thumbnailUrl.endsWith("/b.png"));
        assertEquals(View.GONE, tile(l, 1).getDeleteBtn().getVisibility());
        ImageView thumb = tile(l, 1).getImageView();
        // A bitmap width of 5 shows the thumbnail was decoded from a served PNG.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 5);

        // Detaching and reattaching rebuilds the fragment's view, so the list is looked up again
        // afterwards. get(0) expects the recommended fragment to be first.
        RecommendedWallpaperFragment f = (RecommendedWallpaperFragment) a.getSupportFragmentManager().getFragments().get(0);
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        waitFor(() -> !f.loading);
        assertEquals(2, items(list(a, RecommendedWallpaperFragment.class)).size());
    }

    @Test
    public void localTabListsDeselectsDeletesAndAdds() throws Exception {
        File f = new File(app.getFilesDir(), "s.png");
        png(f, 4);
        WallpaperPrefs prefs = new WallpaperPrefs(app);
        prefs.putPath("http://h/s.png", f.getPath());
        prefs.addSelected(f.getPath());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        WallpaperActivity a = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        ExpandableListView l = list(a, LocalWallpaperFragment.class);
        // Five items: the three built-ins, the stored file and a trailing entry, in the order
        // WallpaperPrefsTest checks. Tile 1 is wall1 and tile 3 is the stored file, which shows a
        // delete button.
        assertEquals(5, items(l).size());
        assertEquals(R.drawable.wall1, shadowOf(tile(l, 1).getImageView().getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, tile(l, 3).getDeleteBtn().getVisibility());

        // Unchecking wall1 must drop it from the selected set while the stored file stays
        // selected.
        tile(l, 1).getCheckBox().performClick();
        assertFalse(prefs.getSelectedSet().contains("wall1"));
        assertTrue(prefs.getSelectedSet().contains(f.getPath()));

        // Deleting the stored file removes its URL mapping and the file itself. The list shrinks
        // to four, so index 3 now holds the trailing entry.
        tile(l, 3).getDeleteBtn().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.containsPath("http://h/s.png") || f.exists());
        assertEquals(4, items(l).size());

        // Clicking the trailing entry opens a content picker for a result. The mask keeps the low
        // 16 bits, where the support library keeps a fragment's own request code.
        tile(l, 3).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(22, pick.requestCode & 0xffff);
        Uri uri = Uri.fromFile(f);
        // Returning a picked URI must start the preview activity with that URI in the
        // local-wallpaper extra.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(uri, preview.getParcelableExtra("EXTRA_LOCAL_WALLPAPER"));
    }
}
