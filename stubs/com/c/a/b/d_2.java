// A thin hand-on to Universal Image Loader 1.9.5: the ImageLoader singleton.
package com.c.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class d_2 {
    private static d_2 instance;

    private final ImageLoader loader = ImageLoader.getInstance();

    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    public void a(e_2 config) {
        loader.init(config.config);
    }

    public void a(String uri, ImageView imageView, c_2 options) {
        loader.displayImage(uri, imageView, options.options);
    }

    public void a(String uri, ImageView imageView, c_2 options,
                  com.c.a.b.f.a listener, com.c.a.b.f.b progressListener) {
        loader.displayImage(uri, imageView, options.options, listener, progressListener);
    }

    public boolean b() {
        return loader.isInited();
    }

    public MemoryCache c() {
        return loader.getMemoryCache();
    }

    public a_2 d() {
        return new a_2(loader.getDiskCache());
    }

    /** The disk cache: a(url) gives the cached file of that url, or null. */
    public static class a_2 {
        private final DiskCache cache;

        a_2(DiskCache cache) {
            this.cache = cache;
        }

        public File a(String url) {
            return cache.get(url);
        }
    }
}
