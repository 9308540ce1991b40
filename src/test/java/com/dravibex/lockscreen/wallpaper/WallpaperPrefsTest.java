/*
 * Checks WallpaperPrefs' selected-path set, including its built-in defaults, and the URL-to-file
 * mapping. loadWallpaperItems turns that mapping into an ordered list with selected flags. Each
 * test starts from the empty preferences of a fresh Robolectric application.
 */
package com.dravibex.lockscreen.wallpaper;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPrefsTest {
    WallpaperPrefs prefs = new WallpaperPrefs(RuntimeEnvironment.getApplication());

    @Test
    public void selectedSetStartsFromBuiltInsAndStripsFileScheme() {
        // With nothing stored the set is null. The first add seeds wall0 to wall2 beside the new
        // path.
        assertNull(prefs.getSelectedSet());
        prefs.addSelected("/d/a.png");
        assertEquals(new HashSet<>(Arrays.asList("wall0", "wall1", "wall2", "/d/a.png")), prefs.getSelectedSet());
        // Removing by a file URI removes the plain path, and adding null leaves the set at two
        // entries.
        prefs.removeSelected("file:///d/a.png");
        prefs.removeSelected("wall1");
        assertEquals(new HashSet<>(Arrays.asList("wall0", "wall2")), prefs.getSelectedSet());
        prefs.addSelected(null);
        assertEquals(2, prefs.getSelectedSet().size());
    }

    @Test
    public void removeFromDefaultSetKeepsTheOtherBuiltIns() {
        // Removing from a set that was never written still seeds the other built-ins first.
        prefs.removeSelected("wall0");
        assertEquals(new HashSet<>(Arrays.asList("wall1", "wall2")), prefs.getSelectedSet());
    }

    @Test
    public void itemListOrderAndSelectedFlags() {
        prefs.putPath("http://h/a.png", "/d/a.png");
        List<WallpaperItem> items = prefs.loadWallpaperItems();
        // Order is wall2, wall1, wall0, then stored files as file URIs carrying their source URL,
        // then one entry with an empty path. With no set stored, only the built-ins come out
        // selected.
        assertEquals("[wall2, wall1, wall0, file:///d/a.png, ]", paths(items));
        assertEquals("http://h/a.png", items.get(3).url);
        assertEquals("[true, true, true, false, false]", flags(items));

        prefs.addSelected("/d/a.png");
        prefs.removeSelected("wall1");
        assertEquals("[true, false, true, true, false]", flags(prefs.loadWallpaperItems()));
    }

    private static String paths(List<WallpaperItem> items) {
        List<String> l = new ArrayList<>();
        for (WallpaperItem i : items) l.add(i.imagePath);
        return l.toString();
    }

    private static String flags(List<WallpaperItem> items) {
        List<Boolean> l = new ArrayList<>();
        for (WallpaperItem i : items) l.add(i.selected);
        return l.toString();
    }
}
