// A thin hand-on to Universal Image Loader 1.9.5: ImageLoadingListener.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.c.a.b.a.b;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class a implements ImageLoadingListener {
    /** Loading started. */
    public abstract void a(String imageUri, View view);

    /** Loading failed. */
    public abstract void a(String imageUri, View view, b failReason);

    /** Loading complete. */
    public abstract void a(String imageUri, View view, Bitmap loadedImage);

    /** Loading cancelled. */
    public abstract void b(String imageUri, View view);

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        a(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        a(imageUri, view, new b(failReason));
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(imageUri, view, loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        b(imageUri, view);
    }
}
