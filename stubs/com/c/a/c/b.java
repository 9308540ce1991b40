// A thin hand-on to Universal Image Loader 1.9.5: IoUtils.
package com.c.a.c;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class b {
    private b() {
    }

    /** Copies the stream; the listener (may be null) can stop it. */
    public static boolean a(InputStream is, OutputStream os, IoUtils.CopyListener listener)
            throws IOException {
        return IoUtils.copyStream(is, os, listener);
    }
}
