/*
 * Holds one section of wallpapers for the expandable wallpaper list adapter.
 */
package com.dravibex.lockscreen.wallpaper;

import java.util.List;

public class WallpaperGroup {
    public List<WallpaperItem> items;
}
