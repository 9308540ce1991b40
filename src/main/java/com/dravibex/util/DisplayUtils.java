/*
 * Display helpers that check whether the app may draw system overlays, which is asked at run time
 * only from API 23, and read the default display's size in pixels.
 */
package com.dravibex.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * The overlay permission exists from API 23 on; below that it is granted at install.
     */
    public static boolean canDrawOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize fills the Point in place, so the new Point is returned with the width in x and
        // the height in y.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
