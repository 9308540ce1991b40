package com.dravibex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies everything from in to out, then closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /**
     * A file path for the uri: the path of a file: uri; for a content: uri the provider's data
     * column, or else its content copied into a file under the cache folder. Null when neither
     * works.
     */
    public static String getPath(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column >= 0 && cursor.getString(column) != null) {
                        return cursor.getString(column);
                    }
                }
            } catch (Exception e) {
                // the provider has no data column; copy the content instead
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            try {
                File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
                copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
                return file.getAbsolutePath();
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
