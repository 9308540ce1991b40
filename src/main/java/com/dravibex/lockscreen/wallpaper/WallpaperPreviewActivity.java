package com.dravibex.lockscreen.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.dravibex.apps.patternlock.R;
import com.dravibex.util.StreamUtils;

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

    String localPath;

    ProgressBar progressBar;

    private c_2 displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        HorizontalProgressDrawable progressDrawable = new HorizontalProgressDrawable(this);
        progressDrawable.setShowTrack(false);
        progressDrawable.setUseIntrinsicPadding(false);
        progressDrawable.setColorFilter(0xFFff0000, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressDrawable);

        previewImage = (ImageView) findViewById(R.id.layout_parent);

        wallpaper = getIntent().getParcelableExtra("EXTRA_WALLPAPER");

        if (wallpaper == null) {
            Uri local = getIntent().getParcelableExtra("EXTRA_LOCAL_WALLPAPER");
            if (local != null) {
                String path = StreamUtils.getPath(local, this);
                localPath = path;
            } else {
                finish();
                return;
            }
        }

        com.c.a.b.f.a listener = new com.c.a.b.f.a() {

            @Override
            public void a(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(String imageUri, View view, com.c.a.b.a.b failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void b(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }

        };

        com.c.a.b.f.b progressListener = new com.c.a.b.f.b() {
            @Override
            public void a(String imageUri, View view, int current, int total) {
                progressBar.setProgress((int)(100 * current / total));
            }
        };


        if (wallpaper != null) {
            if (wallpaper.thumbnailUrl != null) {
                // use an already cached thumbnail as placeholder while the full image loads
                List<Bitmap> bitmaps = com.c.a.c.d.a(wallpaper.thumbnailUrl, d_2.a().c());
                if (bitmaps != null && bitmaps.size() > 0) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmaps.get(0));
                    displayOptions = new c_2.a()
                            .a(bitmapDrawable)
                            .b(R.drawable.placeholder)
                            .c(R.drawable.placeholder)
                            .a(true).b(true).c(true)
                            .a(com.c.a.b.a.d.EXACTLY_STRETCHED)
                            .a(Bitmap.Config.RGB_565)
                            .a();
                } else {
                    displayOptions = new c_2.a()
                            .a(R.drawable.placeholder)
                            .b(R.drawable.placeholder)
                            .c(R.drawable.placeholder)
                            .a(true).b(true).c(true)
                            .a(com.c.a.b.a.d.EXACTLY_STRETCHED)
                            .a(Bitmap.Config.RGB_565)
                            .a();
                }

                d_2.a().a(wallpaper.url, previewImage, displayOptions, listener, progressListener);
            } else if (wallpaper.imagePath != null) {
                if (wallpaper.imagePath.startsWith("file:")) {
                    displayOptions = new c_2.a()
                            .b(R.drawable.placeholder)
                            .c(R.drawable.placeholder)
                            .a(true).c(true)
                            .a(com.c.a.b.a.d.EXACTLY_STRETCHED)
                            .a(Bitmap.Config.RGB_565)
                            .a();
                    d_2.a().a(wallpaper.imagePath, previewImage, displayOptions);
                } else{
                    previewImage.setImageResource(getResources().getIdentifier(wallpaper.imagePath, "drawable",getPackageName()));
                }
            }
        } else {
            displayOptions = new c_2.a()
                    .b(R.drawable.placeholder)
                    .c(R.drawable.placeholder)
                    .a(true).c(true)
                    .a(com.c.a.b.a.d.EXACTLY_STRETCHED)
                    .a(Bitmap.Config.RGB_565)
                    .a();
            d_2.a().a("file://" + localPath, previewImage, displayOptions);
        }

        prefs = new WallpaperPrefs(this);
        setButton = (Button) findViewById(R.id.btn_setwall);
        if (wallpaper == null || TextUtils.isEmpty(wallpaper.url)
                || prefs.containsPath(wallpaper.url)) {
            setButton.setText(getString(R.string.set_wallpaper));
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        if (!TextUtils.isEmpty(localPath)) {
            prefs.addSelected(localPath);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_CHANGE_WALLPAPER"));
        } else {
            if (!TextUtils.isEmpty(wallpaper.url)) {
                String path = prefs.getPathFor(wallpaper.url);
                prefs.addSelected(path);
            } else if (!TextUtils.isEmpty(wallpaper.imagePath)){
                prefs.addSelected(wallpaper.imagePath);
            } else {
                prefs.addSelected(null);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_CHANGE_WALLPAPER"));

        }
    }

    private void copyWallpaperToStorage() throws IOException {
        String nameFile = "walls_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(Calendar.getInstance().getTime());
        File rootDir = new File(getFilesDir() + "/walls/");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        File file = new File(getFilesDir() + "/walls/", nameFile);
        int index = 1;
        // append a counter to the base name until the file name is free
        while (file.exists()) {
            String indexedName = nameFile + "_" + index;
            file = new File(getFilesDir() + "/walls/", indexedName);
            index++;
        }
        InputStream inputStream = null;
        if (localPath != null) {
            inputStream = new FileInputStream(new File(localPath));
        } else {
            File cacheFile = d_2.a().d().a(wallpaper.url);
            if (cacheFile != null && cacheFile.exists()) {
                inputStream = new FileInputStream(cacheFile);
            } else {
                inputStream = new com.c.a.b.d.a(this).a(wallpaper.url, null);
            }
        }
        if (inputStream != null) {
            try {
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    com.c.a.c.b.a(inputStream, outputStream, null);
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        }
        if (localPath != null) {
            localPath = file.getAbsolutePath();
            prefs.putPath(localPath, file.getAbsolutePath());
        } else {
            prefs.putPath(wallpaper.url, file.getAbsolutePath());
        }

    }
}
