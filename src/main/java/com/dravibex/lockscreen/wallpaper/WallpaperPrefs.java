/*
 * Stores wallpaper data in two preference files. One maps a wallpaper key, a remote url or a local
 * path, to the path of its saved copy. The other holds a string set of selected image paths.
 * loadWallpaperItems joins the two into the list the picker shows, with three built-in wallpapers
 * first and an empty entry last. Until a selection set is saved, the built-in names count as
 * selected.
 */
package com.dravibex.lockscreen.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dravibex.util.AppLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WallpaperPrefs {
    private final SharedPreferences prefs;

    /**
     * Created lazily and shared by edits until commitEdits applies it and clears it, so the next
     * edit starts with a fresh editor.
     */
    private SharedPreferences.Editor editor;

    private final Context context;

    public WallpaperPrefs(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(
                "com.dravibex.locker.prefs.walls", Context.MODE_PRIVATE);
    }

    SharedPreferences.Editor getEditor() {
        if (this.editor == null) {
            this.editor = prefs.edit();
        }
        return this.editor;
    }

    public void commitEdits() {
        // Reads through prefs see the change at once, even when apply writes to disk later.
        applyEdits(getEditor());
        this.editor = null;
    }

    public void putPath(String path, String localPath) {
        getEditor().putString(path, localPath);
        commitEdits();
    }

    public void removePath(String path) {
        getEditor().remove(path);
        commitEdits();
    }

    public boolean containsPath(String path) {
        // Keys are remote urls or local paths; true means a saved copy is recorded for that key.
        return this.prefs.contains(path);
    }

    public String getPathFor(String path) {
        // Returns the empty string when no copy is recorded.
        return this.prefs.getString(
                path, "");
    }

    public void addSelected(String path) {
        SharedPreferences prefs = context.getSharedPreferences(
                "PREF_FILE_WALLS_SELECTED", Context.MODE_PRIVATE);
        if (path != null) {
            Set<String> set = prefs.getStringSet(
                    "KEY_CURRENT_WALLPAPER", null);

            // With no saved set, this starts from the three built-in names, matching the default
            // in loadWallpaperItems, so the first addition keeps them selected.
            if (set == null) {

                set = new HashSet<String>();

                set.add("wall0");
                set.add("wall1");
                set.add("wall2");
            } else {
                // the set returned by SharedPreferences must not be modified in place
                set = new HashSet<String>(set);
            }
            AppLog.log("FILE ADD " + path);
            // The set absorbs duplicates, so adding a path twice has no extra effect.
            set.add(path);
            prefs.edit().putStringSet("KEY_CURRENT_WALLPAPER", set).apply();
        }
    }

    public void removeSelected(String path) {
        SharedPreferences prefs = context.getSharedPreferences(
                "PREF_FILE_WALLS_SELECTED", Context.MODE_PRIVATE);
        if (path != null) {
            Set<String> set = prefs.getStringSet(
                    "KEY_CURRENT_WALLPAPER", null);

            if (set == null) {

                set = new HashSet<String>();

                set.add("wall0");
                set.add("wall1");
                set.add("wall2");
            } else {
                // the set returned by SharedPreferences must not be modified in place
                set = new HashSet<String>(set);
            }

            // strip the "file://" prefix
            path = path.startsWith("file:")?path.substring(7, path.length()):path;
            set.remove(path);
            prefs.edit().putStringSet("KEY_CURRENT_WALLPAPER", set).apply();
        }
    }

    public Set<String> getSelectedSet() {
        SharedPreferences prefs = context.getSharedPreferences(
                "PREF_FILE_WALLS_SELECTED", Context.MODE_PRIVATE);
        // Null until addSelected or removeSelected first saves a set.
        return prefs.getStringSet("KEY_CURRENT_WALLPAPER", null);
    }

    public List<WallpaperItem> loadWallpaperItems() {
        Map<String, ?> map = prefs.getAll();
        List<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();
        Iterator<? extends Map.Entry<String, ?>> iterator = map.entrySet().iterator();
        Set<String> selected = getSelectedSet();
        while (iterator.hasNext()) {
            WallpaperItem item = new WallpaperItem();
            Map.Entry<String, ?> entry = iterator.next();
            item.url = entry.getKey();
            item.imagePath = "file://" + entry.getValue();
            if (selected != null && selected.contains(entry.getValue())) {
                item.selected = true;
            }
            wallpapers.add(item);
        }

        WallpaperItem item;
        item = new WallpaperItem();
        item.imagePath = "wall0";
        // With no saved selection, each built-in wallpaper counts as selected.
        if (selected == null || selected.contains(item.imagePath)) {
            item.selected = true;
        }
        // Each built-in is inserted at index 0, so the final order is wall2, wall1, wall0, then
        // the stored items.
        wallpapers.add(0, item);

        item = new WallpaperItem();
        item.imagePath = "wall1";
        if (selected == null || selected.contains(item.imagePath)) {
            item.selected = true;
        }
        wallpapers.add(0, item);

        item = new WallpaperItem();
        item.imagePath = "wall2";
        if (selected == null || selected.contains(item.imagePath)) {
            item.selected = true;
        }
        wallpapers.add(0, item);

        item = new WallpaperItem();
        // This entry is always appended last, with an empty image path and not selected.
        item.imagePath = "";
        item.selected = false;
        wallpapers.add(wallpapers.size(), item);
        return wallpapers;
    }

    @SuppressLint("NewApi")
    public static void applyEdits(SharedPreferences.Editor editor) {
        // Uses the blocking commit() on versions before Gingerbread and the background apply()
        // from Gingerbread on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
