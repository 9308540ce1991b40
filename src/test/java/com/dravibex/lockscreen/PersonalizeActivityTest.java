/*
 * Tests PersonalizeActivity, whose checkboxes, custom-text dialog and three colour pickers all
 * save into the SettingPreference store. Each test starts a fresh activity through start(), which
 * also reopens that store. Calling start() a second time checks that saved values are read back
 * into the views. Dialogs are reached through ShadowAlertDialog's latest dialog, and the pickers'
 * SeekBars are found by walking the dialog's view tree.
 */
package com.dravibex.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.dravibex.apps.patternlock.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PersonalizeActivityTest {
    /**
     * Replaced on each start(); prefs is the store the activity reads and writes.
     */
    private PersonalizeActivity activity;
    private SharedPreferences prefs;

    private void start() {
        activity = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
        prefs = activity.getSharedPreferences("SettingPreference", 0);
    }

    /**
     * Depth-first walk that appends SeekBars in layout order; the loop's instanceof test ends it
     * at once for leaf views. The picker test relies on this order and treats bars 0, 1 and 2 as
     * red, green and blue.
     */
    private static void bars(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) out.add((SeekBar) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            bars(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * The custom-text dialog's view is a single EditText; reading the latest dialog on each call
     * always targets the dialog that was opened last.
     */
    private static EditText edit() {
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /**
     * Clicking OK can post work to the main looper, so the looper is drained before the caller's
     * assertions.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customTextBoxAndDialog() {
        start();
        CheckBox box = activity.findViewById(R.id.enable_custom_text);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(prefs.getBoolean("enable_custom_text", true));
        // Unchecking only clears the flag; no dialog opens.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        box.performClick();
        assertTrue(prefs.getBoolean("enable_custom_text", false));
        // Checking again saves the flag and opens the dialog prefilled with the default text, and
        // OK replaces that text with the edited value.
        assertEquals(activity.getString(R.string.i_love_you), edit().getText().toString());
        edit().setText("Hello");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Hello", prefs.getString("custom_text", null));

        // The box is unchecked first to show that the show-text button opens the dialog with the
        // saved text, and that OK both re-enables the flag and checks the box again.
        box.performClick();
        activity.findViewById(R.id.btn_show_custom_text).performClick();
        assertEquals("Hello", edit().getText().toString());
        edit().setText("Hi");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Hi", prefs.getString("custom_text", null));
        assertTrue(prefs.getBoolean("enable_custom_text", false));
        assertTrue(box.isChecked());
    }

    @Test
    public void dateTimeAnd24HourBoxes() {
        start();
        CheckBox time = activity.findViewById(R.id.enable_time), h24 = activity.findViewById(R.id.enable_24h_mode);
        assertTrue(time.isChecked());
        assertFalse(h24.isChecked());
        time.performClick();
        h24.performClick();
        assertFalse(prefs.getBoolean("KEY_SHOW_DATE_TIME", true));
        assertTrue(prefs.getBoolean("KEY_CLOCK_24H", false));
        // A fresh activity must restore both boxes from the values just saved.
        start();
        assertFalse(((CheckBox) activity.findViewById(R.id.enable_time)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.enable_24h_mode)).isChecked());
    }

    /**
     * Opens the picker behind the given button, asserts it is a ColorPickerDialog and returns its
     * SeekBars in layout order.
     */
    private List<SeekBar> openPicker(int button) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof ColorPickerDialog);
        List<SeekBar> bars = new ArrayList<>();
        bars(dialog.getWindow().getDecorView(), bars);
        return bars;
    }

    @Test
    public void colourPickersSaveAndPaintSwatch() {
        start();
        int[][] pickers = {{R.id.btn_clock_color, R.id.clock_color}, {R.id.btn_date_color, R.id.date_color},
                {R.id.btn_custom_text_color, R.id.custom_text_color}};
        String[] keys = {"KEY_CLOCK_COLOR", "KEY_DATE_COLOR", "KEY_CUSTOM_TEXT_COLOR"};
        for (int i = 0; i < 3; i++) {
            List<SeekBar> bars = openPicker(pickers[i][0]);
            for (int j = 0; j < 3; j++) {
                // Each picker's first three bars start at 255 while nothing has been saved for it.
                assertEquals(255, bars.get(j).getProgress());
                // For i = 1 (date) the bars are set to 10, 11 and 12, which gives Color.rgb(10,
                // 11, 12) for both the stored KEY_DATE_COLOR and the swatch background.
                bars.get(j).setProgress(10 * i + j);
            }
            ok(ShadowAlertDialog.getLatestAlertDialog());
            int color = Color.rgb(10 * i, 10 * i + 1, 10 * i + 2);
            assertEquals(color, prefs.getInt(keys[i], 0));
            assertEquals(color, ((ColorDrawable) activity.findViewById(pickers[i][1]).getBackground()).getColor());
        }
        // Reopening the date picker starts the blue bar at 12, so the picker is seeded from the
        // stored colour.
        assertEquals(12, openPicker(R.id.btn_date_color).get(2).getProgress());
    }
}
