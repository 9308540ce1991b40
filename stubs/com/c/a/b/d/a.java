// A thin hand-on to Universal Image Loader 1.9.5: BaseImageDownloader.
package com.c.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class a extends BaseImageDownloader {
    public a(Context context) {
        super(context);
    }

    public InputStream a(String imageUri, Object extra) throws IOException {
        return getStream(imageUri, extra);
    }
}
