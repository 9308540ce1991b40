/*
 * Tests SetCustomImageActivity and CropActivity together. Touching a pattern cell asks for a
 * photo, and the returned photo is handed to CropActivity. The cropped output is staged in the
 * cache directory under a name carrying the cell index and is shown on that cell. OK promotes
 * staged images into files/pattern and saves the chosen mask shape; cancel and back only drop
 * staged files; reset deletes saved and staged images after confirmation. All files are real PNGs
 * written by png().
 */
package com.dravibex.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.*;

import com.dravibex.apps.patternlock.R;
import com.dravibex.internal.widget.PatternTouches;
import com.dravibex.internal.widget.SetPatternView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class SetCustomImageActivityTest {

    /**
     * Writes a 60×40 solid red PNG to file, creating parent directories, and returns the same file
     * so calls can be nested.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Native graphics mode gives real bitmap compression, decoding and pixel work, which the crop
     * and the size checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickCropShowOnCellShapeAndOk() throws Exception {
        SetCustomImageActivity activity = Robolectric.buildActivity(SetCustomImageActivity.class).setup().get();
        SetPatternView view = activity.findViewById(R.id.pattern);
        // Touching cell 5 starts the image picker for that cell with request code 10.
        PatternTouches.draw(view, 5);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(10, pick.requestCode);

        Uri photo = Uri.fromFile(png(new File(activity.getExternalFilesDir(null), "photo.png")));
        // Delivering the picked photo makes the activity start CropActivity with request code 11,
        // the photo as KEY_SOURCE and an output name made of "cropped_temp" and the cell index.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(11, crop.requestCode);
        assertEquals(photo, crop.intent.getParcelableExtra("KEY_SOURCE"));
        assertEquals("cropped_temp5", crop.intent.getStringExtra("KEY_OUTPUT_NAME"));

        // The crop intent is replayed into a real CropActivity; one rotation and a crop should end
        // it with RESULT_OK.
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropActivity.findViewById(R.id.Button_rotate).performClick();
        cropActivity.findViewById(R.id.Button_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        assertTrue(cropActivity.isFinishing());
        // The output lands in the cache directory under the given name and measures 200×200
        // although the source was 60×40.
        File staged = new File(activity.getCacheDir(), "cropped_temp5");
        Bitmap cropped = BitmapFactory.decodeFile(staged.getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());

        assertNull(PatternTouches.image(view, 5));
        // The cell stays empty until the crop result arrives; the result carries no data, so the
        // activity finds the image from the staged name alone.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertNotNull(PatternTouches.image(view, 5));

        // Shape buttons map to mask indexes one lower: shap3 selects 2, and shap4 in the next test
        // selects 3.
        activity.findViewById(R.id.shap3).performClick();
        assertEquals(2, PatternTouches.mask(view));
        activity.findViewById(R.id.ok_btn).performClick();
        // OK copies the staged image to files/pattern/cropped5, removes the staged file, stores
        // the shape as SELECTED_SHAPE and finishes.
        assertTrue(new File(activity.getFilesDir(), "pattern/cropped5").exists());
        assertFalse(staged.exists());
        assertEquals(2, activity.getSharedPreferences("SettingPreference", 0).getInt("SELECTED_SHAPE", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAndBackDropStagedResetDeletesAll() throws Exception {
        // One saved image (cell 2) and one staged image (cell 1) exist before the activity starts.
        Context app = RuntimeEnvironment.getApplication();
        File saved = png(new File(app.getFilesDir(), "pattern/cropped2"));
        File staged = png(new File(app.getCacheDir(), "cropped_temp1"));
        SetCustomImageActivity activity = Robolectric.buildActivity(SetCustomImageActivity.class).setup().get();
        activity.findViewById(R.id.shap4).performClick();
        assertEquals(3, PatternTouches.mask((SetPatternView) activity.findViewById(R.id.pattern)));
        // Cancel removes only staged images and does not store the shape chosen just before it.
        activity.findViewById(R.id.cancel_btn).performClick();
        assertFalse(staged.exists());
        assertTrue(saved.exists());
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("SettingPreference", 0).contains("SELECTED_SHAPE"));

        // The staged file is written again so the back key's cleanup can be checked on its own.
        png(staged);
        activity = Robolectric.buildActivity(SetCustomImageActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(staged.exists());
        assertTrue(activity.isFinishing());

        png(staged);
        activity = Robolectric.buildActivity(SetCustomImageActivity.class).setup().get();
        SetPatternView view = activity.findViewById(R.id.pattern);
        // On start the saved image for cell 2 is already shown.
        assertNotNull(PatternTouches.image(view, 2));
        activity.findViewById(R.id.reset_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the reset dialog and then draining the main looper removes saved and staged
        // files and clears the cell's image.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertFalse(staged.exists());
        assertNull(PatternTouches.image(view, 2));
    }

    @Test
    public void photoThatCannotBeOpenedToastsAndFinishes() {
        // The source points at a file that does not exist, so CropActivity shows a toast and
        // finishes during setup.
        Intent intent = new Intent().putExtra("KEY_SOURCE", Uri.parse("file:///nowhere/missing.png"))
                .putExtra("KEY_OUTPUT_NAME", "cropped_temp0");
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        assertEquals("Cannot find the photo", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
