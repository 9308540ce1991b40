// A thin hand-on to Universal Image Loader 1.9.5: MemoryCacheUtils.
package com.c.a.c;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public final class d {
    private d() {
    }

    /** The bitmaps of that uri in the memory cache, in any size. */
    public static List<Bitmap> a(String imageUri, MemoryCache memoryCache) {
        return MemoryCacheUtils.findCachedBitmapsForImageUri(imageUri, memoryCache);
    }
}
