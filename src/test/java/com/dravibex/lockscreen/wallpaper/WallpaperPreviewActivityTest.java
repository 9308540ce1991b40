/*
 * Tests WallpaperPreviewActivity with three sources: a remote item fetched through the local test
 * server, a picked local file URI, and a built-in resource. Each test opens the activity with one
 * extra, waits for its image and presses the set button. It then checks that the activity finished
 * and, through WallpaperPrefs, which path became selected. State shared with WallpaperActivityTest
 * is reset around each test, and the image loader is initialized before any activity is built.
 */
package com.dravibex.lockscreen.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravibex.apps.patternlock.R;
import com.dravibex.lockscreen.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wallpaperserver.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreviewActivityTest {
    HttpServer server;
    WallpaperPrefs prefs = new WallpaperPrefs(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        WallpaperActivityTest.reset(null);
        MyApplication.initImageLoader(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        WallpaperActivityTest.reset(server);
    }

    /**
     * Builds the activity with a single extra and runs it through setup, so its views exist when
     * the test reads them.
     */
    private WallpaperPreviewActivity open(String extra, android.os.Parcelable value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WallpaperPreviewActivity.class);
        return Robolectric.buildActivity(WallpaperPreviewActivity.class, i.putExtra(extra, value)).setup().get();
    }

    /**
     * Diffs the selected set around the click. before is null when nothing was ever selected, and
     * the built-in names are removed because the first add seeds them. Exactly one path must
     * remain: a copy under filesDir/walls with the same bytes as the source.
     */
    private String setAndGetStoredCopy(WallpaperPreviewActivity a, File source) throws Exception {
        Set<String> before = prefs.getSelectedSet();
        a.findViewById(R.id.btn_setwall).performClick();
        assertTrue(a.isFinishing());
        Set<String> added = prefs.getSelectedSet();
        if (before != null) added.removeAll(before);
        added.removeAll(java.util.Arrays.asList("wall0", "wall1", "wall2"));
        assertEquals(1, added.size());
        File copy = new File(added.iterator().next());
        assertEquals(new File(a.getFilesDir(), "walls"), copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        return copy.getPath();
    }

    @Test
    public void remoteWallpaperDownloadsWithProgressAndSetStoresAndSelectsIt() throws Exception {
        File dir = Files.createTempDirectory("walls").toFile();
        File src = new File(dir, "a.png");
        WallpaperActivityTest.png(src, 6);
        server = WallpaperServer.start(dir, 0);
        // With the proxy pointing at the local server, the http URL below is answered by that
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        WallpaperItem item = new WallpaperItem();
        item.url = item.thumbnailUrl = "http://locker.cmcm.com/wallpaper/a.png";

        WallpaperPreviewActivity a = open("EXTRA_WALLPAPER", item);
        ImageView image = a.findViewById(R.id.layout_parent);
        // Done once the view shows a bitmap not made from the placeholder resource; the progress
        // bar must then be full.
        WallpaperActivityTest.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.progress)).getProgress());

        String path = setAndGetStoredCopy(a, src);
        // The stored copy must also be mapped from the item's URL.
        assertEquals(path, prefs.getPathFor(item.url));
    }

    @Test
    public void localAndBuiltInWallpapersAreSelectedBySet() throws Exception {
        File src = File.createTempFile("pick", ".png");
        WallpaperActivityTest.png(src, 7);
        String path = setAndGetStoredCopy(open("EXTRA_LOCAL_WALLPAPER", Uri.fromFile(src)), src);
        assertTrue(prefs.containsPath(path));

        // wall1 is deselected so the set click has something to restore. The built-in is then
        // opened by its name alone.
        prefs.removeSelected("wall1");
        WallpaperItem item = new WallpaperItem();
        item.imagePath = "wall1";
        WallpaperPreviewActivity a = open("EXTRA_WALLPAPER", item);
        ImageView image = a.findViewById(R.id.layout_parent);
        assertEquals(R.drawable.wall1, shadowOf(image.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.btn_setwall).performClick();
        assertTrue(a.isFinishing() && prefs.getSelectedSet().contains("wall1"));
    }
}
