// A thin hand-on to Universal Image Loader 1.9.5: ImageLoadingProgressListener.
package com.c.a.b.f;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public abstract class b implements ImageLoadingProgressListener {
    public abstract void a(String imageUri, View view, int current, int total);

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        a(imageUri, view, current, total);
    }
}
