/*
 * Resolves the launcher activity through the package manager with a MAIN/LAUNCHER intent limited
 * to this package, loads that class by name and hands Robolectric the same intent, now explicit;
 * the @Config qualifiers give a 360 by 640 dp screen at 2x density, that is 720 by 1280 pixels.
 */
package com.dravibex.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app on its host, Robolectric, as a launcher does: the application first, then the
 * manifest's launcher activity set up to resumed. Saves a picture of that screen under
 * target/start/ and prints its path. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // With no launcher activity this throws IndexOutOfBoundsException; with several, only the
        // first one listed is started.
        String activityName = launchers.get(0).activityInfo.name;
        intent.setClassName(packageName, activityName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // forName returns Class<?>, hence the unchecked cast; the activity class must be on the
        // test classpath.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(activityName);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The file is named after the activity, so each run overwrites the previous picture.
        File file = new File("target/start/" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Started " + activityName + "; screen saved to " + file);
    }
}
