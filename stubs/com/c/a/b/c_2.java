// A thin hand-on to Universal Image Loader 1.9.5: DisplayImageOptions and its Builder.
package com.c.a.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Image shown while loading. */
        public a a(int resId) {
            builder.showImageOnLoading(resId);
            return this;
        }

        public a a(Drawable drawable) {
            builder.showImageOnLoading(drawable);
            return this;
        }

        /** Image shown for an empty uri. */
        public a b(int resId) {
            builder.showImageForEmptyUri(resId);
            return this;
        }

        /** Image shown when loading fails. */
        public a c(int resId) {
            builder.showImageOnFail(resId);
            return this;
        }

        public a a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public a c(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        public a a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a a(com.c.a.b.a.d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
