/*
 * Sets up the whole process. It starts MainService at every process start, applies the saved UI
 * language, configures the image loader, and holds one back camera that callers open and release
 * through it. The language choice is shared with MainActivity through the "KEY_SELECTED_LANGUAGE"
 * preference.
 */
package com.dravibex.lockscreen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.text.TextUtils;

import com.androidquery.callback.BitmapAjaxCallback;
import com.dravibex.apps.patternlock.R;
import com.dravibex.lock.screen.MainService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Locale;

public class MyApplication extends Application {

    SharedPreferences prefs;
    /**
     * Null until openCamera finds a back-facing camera, and reset to null by releaseCamera.
     */
    Camera camera;

    @Override
    public void onCreate() {
        super.onCreate();
        // Started whether or not the lock is enabled in "check_box".
        startService(new Intent(getApplicationContext(), MainService.class));

        prefs = getSharedPreferences("SettingPreference",
                Context.MODE_PRIVATE);
        // On first run the system language is stored if it is in the supported list, otherwise
        // "en". applyLanguage and initImageLoader are in the else branch, so they do not run on that
        // first start.
        if (prefs.getString("KEY_SELECTED_LANGUAGE", null) == null) {
            String systemLanguage = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(systemLanguage)) {
                String[] languageCodes = getResources().getStringArray(R.array.language_code);
                for (int i = 0; i < languageCodes.length; i++) {
                    if (languageCodes[i].equals(systemLanguage)) {
                        prefs.edit().putString("KEY_SELECTED_LANGUAGE", languageCodes[i]).apply();
                        return;
                    }
                }
                // The system language is not among the supported codes.
                prefs.edit().putString("KEY_SELECTED_LANGUAGE", "en").apply();
            } else {
                prefs.edit().putString("KEY_SELECTED_LANGUAGE", "en").apply();
            }
        } else {
            applyLanguage();
            initImageLoader(getApplicationContext());
        }

    }



    public void applyLanguage() {
        String languageCode = prefs.getString("KEY_SELECTED_LANGUAGE", null);
        // Builds the locale from the bare language code stored in the preferences.
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        // Updates the base context's resources so strings loaded afterwards use the new locale;
        // MainActivity recreates itself to pick this up.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext()
                .getResources().getDisplayMetrics());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the bitmap cache of the AQuery library when the system reports low memory.
        BitmapAjaxCallback.clearCache();
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Returns the camera already held when there is one; otherwise opens the first back-facing
     * camera. Returns null when the device has none.
     */
    public Camera openCamera() {
        if (camera == null) {

            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(i);
                    break;
                }
            }
        }
        return camera;
    }

    /**
     * Needs a camera obtained through openCamera; afterwards the next openCamera opens it again.
     */
    public void releaseCamera() {
        camera.release();
        camera = null;
    }

    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

            config.threadPriority(3);

        // Keeps one decoded size per image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO serves the newest image requests first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
