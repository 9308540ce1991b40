// A thin hand-on to AQuery 0.25.9: BitmapAjaxCallback's memory cache.
package com.a.b;

import com.androidquery.callback.BitmapAjaxCallback;

public final class d {
    private d() {
    }

    /** Clears the bitmap memory cache. */
    public static void g() {
        BitmapAjaxCallback.clearCache();
    }
}
