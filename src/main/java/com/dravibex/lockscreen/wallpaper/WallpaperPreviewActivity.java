/*
 * Shows a full-screen preview of one wallpaper with a button that saves it and marks it selected.
 * The input is a WallpaperItem extra (remote with url and thumbnail, a saved file, or a bundled
 * drawable name) or a content Uri for a picked image; with neither, the activity finishes at once.
 * Remote loads show a red progress bar and reuse a cached thumbnail as the loading image. On
 * click, an image with no saved copy is copied into private storage and recorded in
 * WallpaperPrefs. Its path then joins the selected set, a local broadcast announces the change,
 * and the activity closes.
 */
package com.dravibex.lockscreen.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravibex.apps.patternlock.R;
import com.dravibex.util.StreamUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import me.zhanghai.android.materialprogressbar.HorizontalProgressDrawable;

public class WallpaperPreviewActivity extends Activity {
    ImageView previewImage;

    WallpaperItem wallpaper;

    WallpaperPrefs prefs;

    Button setButton;

    /**
     * File path of a picked local image; null when a WallpaperItem was given, and switched to the
     * saved copy's path after copying.
     */
    String localPath;

    ProgressBar progressBar;

    private DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        HorizontalProgressDrawable progressDrawable = new HorizontalProgressDrawable(this);
        progressDrawable.setShowTrack(false);
        progressDrawable.setUseIntrinsicPadding(false);
        progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        // The bar is drawn red, without a track or intrinsic padding.
        progressBar.setProgressDrawable(progressDrawable);

        previewImage = (ImageView) findViewById(R.id.layout_parent);

        wallpaper = getIntent().getParcelableExtra("EXTRA_WALLPAPER");

        if (wallpaper == null) {
            Uri local = getIntent().getParcelableExtra("EXTRA_LOCAL_WALLPAPER");
            if (local != null) {
                // Resolves the content Uri to a file path, which copyWallpaperToStorage later
                // opens directly.
                localPath = StreamUtils.getPath(local, this);
            } else {
                finish();
                return;
            }
        }

        ImageLoadingListener listener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }

        };

        ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Gives the percent loaded; for example, 512 of 2048 bytes gives 100 * 512 / 2048
                // = 25.
                progressBar.setProgress(100 * current / total);
            }
        };


        if (wallpaper != null) {
            // A thumbnail url marks a remote wallpaper loaded from the network.
            if (wallpaper.thumbnailUrl != null) {
                // use an already cached thumbnail as placeholder while the full image loads
                List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(wallpaper.thumbnailUrl, ImageLoader.getInstance().getMemoryCache());
                if (bitmaps != null && bitmaps.size() > 0) {
                    // The first bitmap cached for the thumbnail becomes the loading image, so a
                    // smaller version shows while the full image loads.
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmaps.get(0));
                    displayOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(bitmapDrawable)
                            .showImageForEmptyUri(R.drawable.placeholder)
                            .showImageOnFail(R.drawable.placeholder)
                            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                } else {
                    displayOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.placeholder)
                            .showImageForEmptyUri(R.drawable.placeholder)
                            .showImageOnFail(R.drawable.placeholder)
                            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                }

                // The full image is cached on disk, which lets copyWallpaperToStorage read it from
                // the disk cache instead of downloading again.
                ImageLoader.getInstance().displayImage(wallpaper.url, previewImage, displayOptions, listener, progressListener);
            } else if (wallpaper.imagePath != null) {
                // A file: path is a saved copy loaded through the image loader; any other path is
                // looked up as a drawable resource name, as with the built-in wall0 to wall2.
                if (wallpaper.imagePath.startsWith("file:")) {
                    displayOptions = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.placeholder)
                            .showImageOnFail(R.drawable.placeholder)
                            .cacheInMemory(true).considerExifParams(true)
                            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    ImageLoader.getInstance().displayImage(wallpaper.imagePath, previewImage, displayOptions);
                } else{
                    previewImage.setImageResource(getResources().getIdentifier(wallpaper.imagePath, "drawable",getPackageName()));
                }
            }
        } else {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage("file://" + localPath, previewImage, displayOptions);
        }

        prefs = new WallpaperPrefs(this);
        setButton = (Button) findViewById(R.id.btn_setwall);
        // The plain set action applies when nothing has to be downloaded: a local pick, an item
        // without a url, or a url whose copy is already recorded.
        if (wallpaper == null || TextUtils.isEmpty(wallpaper.url)
                || prefs.containsPath(wallpaper.url)) {
            setButton.setText(getString(R.string.set_wallpaper));
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A picked image is copied first; on failure a toast shows and the activity
                    // stays open with the selection unchanged.
                    if (localPath != null) {
                        try {
                            copyWallpaperToStorage();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(WallpaperPreviewActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    applyWallpaper();
                    finish();
                }
            });
        } else {
            // A remote wallpaper with no saved copy is copied and then applied; an IO error shows
            // a toast and leaves the activity open.
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        copyWallpaperToStorage();
                        applyWallpaper();
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(WallpaperPreviewActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        prepareLayout();
    }

    private void prepareLayout() {

    }

    private void applyWallpaper() {
        // After copying, localPath points at the saved copy, so that path enters the selected set.
        if (!TextUtils.isEmpty(localPath)) {
            prefs.addSelected(localPath);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_CHANGE_WALLPAPER"));
        } else {
            if (!TextUtils.isEmpty(wallpaper.url)) {
                // A remote wallpaper is selected by the path of its stored copy, the same string
                // loadWallpaperItems compares against.
                String path = prefs.getPathFor(wallpaper.url);
                prefs.addSelected(path);
            } else if (!TextUtils.isEmpty(wallpaper.imagePath)){
                // Built-in names and file: paths go into the set as they are.
                prefs.addSelected(wallpaper.imagePath);
            } else {
                // addSelected ignores null, so this branch only sends the broadcast.
                prefs.addSelected(null);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_CHANGE_WALLPAPER"));

        }
    }

    private void copyWallpaperToStorage() throws IOException {
        // The base name is walls_ plus the current time as yyyyMMdd_HHmmss, so saves within the
        // same second are told apart by the loop below.
        String fileName = "walls_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(Calendar.getInstance().getTime());
        // Saved copies live in a walls folder inside the app's private files directory.
        File rootDir = new File(getFilesDir() + "/walls/");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        File file = new File(getFilesDir() + "/walls/", fileName);
        int index = 1;
        // append a counter to the base name until the file name is free
        while (file.exists()) {
            String indexedName = fileName + "_" + index;
            file = new File(getFilesDir() + "/walls/", indexedName);
            index++;
        }
        InputStream inputStream = null;
        // The source is tried in this order: the picked local file, then the image loader's disk
        // cache for the url, then a fresh download.
        if (localPath != null) {
            inputStream = new FileInputStream(new File(localPath));
        } else {
            File cacheFile = ImageLoader.getInstance().getDiskCache().get(wallpaper.url);
            if (cacheFile != null && cacheFile.exists()) {
                inputStream = new FileInputStream(cacheFile);
            } else {
                inputStream = new BaseImageDownloader(this).getStream(wallpaper.url, null);
            }
        }
        if (inputStream != null) {
            // Nested finally blocks close the output and then the input even if the copy throws.
            try {
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    IoUtils.copyStream(inputStream, outputStream, null);
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        }
        // For a local pick, the key is the copy's own path, and localPath moves to it so
        // applyWallpaper selects the copy rather than the original.
        if (localPath != null) {
            localPath = file.getAbsolutePath();
            prefs.putPath(localPath, file.getAbsolutePath());
        } else {
            // Remote copies are keyed by url, which containsPath checks so a recorded wallpaper is
            // not copied again.
            prefs.putPath(wallpaper.url, file.getAbsolutePath());
        }

    }
}
