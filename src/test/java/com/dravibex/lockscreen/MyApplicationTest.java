/*
 * Checks MyApplication's startup and camera handling using the application instance Robolectric
 * has already created, so its first onCreate has run before any test body. The first test calls
 * onCreate repeatedly and clears the SettingPreference store between calls. A first run picks the
 * language from the default locale and leaves the image loader alone. A later run applies the
 * stored language and initializes the loader. The second test registers shadow cameras and checks
 * that only a back-facing one is opened, reused and then released.
 */
package com.dravibex.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.dravibex.lock.screen.MainService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void firstRunStoresLanguageLaterRunsApplyItAndInitLoader() {
        // Launching the application already started MainService and, as a first run, stored "en"
        // as the language.
        assertEquals(MainService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        SharedPreferences p = app.getSharedPreferences("SettingPreference", 0);
        assertEquals("en", p.getString("KEY_SELECTED_LANGUAGE", null));
        // An earlier start may have initialized the singleton, so it is destroyed here; the loop's
        // assertFalse checks then show that first runs leave it uninitialized.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Each pair is a default locale and the language a first run should store: "es" is kept as
        // "es", while "fr" falls back to "en".
        String[][] cases = {{"es", "es"}, {"fr", "en"}};
        for (String[] c : cases) {
            p.edit().clear().commit();
            Locale.setDefault(new Locale(c[0]));
            app.onCreate();
            assertEquals(c[1], p.getString("KEY_SELECTED_LANGUAGE", null));
            assertFalse(ImageLoader.getInstance().isInited());
        }
        Locale.setDefault(Locale.ENGLISH);
        // With a language already stored, onCreate counts as a later run and switches both the
        // default locale and the resource configuration from English to Spanish.
        p.edit().putString("KEY_SELECTED_LANGUAGE", "es").commit();
        app.onCreate();
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
        assertTrue(ImageLoader.getInstance().isInited());
        app.onLowMemory();
    }

    @Test
    public void openCameraTakesTheBackCameraAndReleaseClosesIt() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // With only a front camera (id 0) registered, no camera is opened.
        assertNull(app.openCamera());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        Camera camera = app.openCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // A second call returns the cached camera instead of opening another.
        assertSame(camera, app.openCamera());
        app.releaseCamera();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(app.getCamera());
    }
}
