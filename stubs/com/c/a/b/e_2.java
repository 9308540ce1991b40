// A thin hand-on to Universal Image Loader 1.9.5: ImageLoaderConfiguration and its Builder.
package com.c.a.b;

import android.content.Context;

import com.c.a.b.a.g;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class e_2 {
    final ImageLoaderConfiguration config;

    e_2(ImageLoaderConfiguration config) {
        this.config = config;
    }

    public static class a {
        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** Thread priority of the loading threads (3 = Thread.NORM_PRIORITY - 2). */
        public a a(int priority) {
            builder.threadPriority(priority);
            return this;
        }

        public a a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public a a(FileNameGenerator generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        /** Disk cache size in bytes. */
        public a b(int bytes) {
            builder.diskCacheSize(bytes);
            return this;
        }

        public a a(g order) {
            builder.tasksProcessingOrder(QueueProcessingType.valueOf(order.name()));
            return this;
        }

        public a b() {
            builder.writeDebugLogs();
            return this;
        }

        public e_2 c() {
            return new e_2(builder.build());
        }
    }
}
