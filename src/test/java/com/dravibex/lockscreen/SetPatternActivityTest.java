/*
 * Tests SetPatternActivity's two-step entry, draw then confirm, and its unlock gate when a pattern
 * is already stored. Patterns are drawn by cell index through PatternTouches and saved as the
 * concatenated indexes, so cells 0, 1, 2, 5 become "0125". Wrong or mismatched patterns are
 * cleared from the view after a delay, which the tests pass by advancing the main looper one
 * second.
 */
package com.dravibex.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.dravibex.apps.patternlock.R;
import com.dravibex.internal.widget.LockPatternView;
import com.dravibex.internal.widget.PatternTouches;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetPatternActivityTest {
    private SetPatternActivity activity;

    /**
     * Stores a pattern before building the activity when one is given, so the activity starts in
     * unlock mode; returns the store for later checks.
     */
    private SharedPreferences start(String saved) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SettingPreference", 0);
        if (saved != null) prefs.edit().putString("Pattern", saved).commit();
        activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        return prefs;
    }

    private void draw(int... cells) {
        PatternTouches.draw(activity.findViewById(R.id.pattern), cells);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that OK is enabled before clicking it, so a step that has not accepted the drawing
     * fails here.
     */
    private void ok() {
        assertTrue(activity.findViewById(R.id.ok_btn).isEnabled());
        activity.findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void drawConfirmAndOkSavesPattern() {
        SharedPreferences prefs = start(null);
        // OK stays disabled until a pattern is drawn, and again at the start of the confirm step.
        assertFalse(activity.findViewById(R.id.ok_btn).isEnabled());
        draw(0, 1, 2, 5);
        ok();
        assertEquals(activity.getString(R.string.pattern_draw_again), text(R.id.title_message));
        assertFalse(activity.findViewById(R.id.ok_btn).isEnabled());
        draw(0, 1, 2, 5);
        ok();
        // Confirming with the same cells saves them, sets RESULT_OK and finishes.
        assertEquals("0125", prefs.getString("Pattern", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedPatternMustBeDrawnFirst() {
        SharedPreferences prefs = start("0125");
        View ok = activity.findViewById(R.id.ok_btn);
        // With a pattern stored, OK is hidden until the stored pattern is drawn.
        assertEquals(View.INVISIBLE, ok.getVisibility());
        assertEquals(activity.getString(R.string.pattern_draw_unlock), text(R.id.title_message));
        // Neither wrong pattern unlocks, and the title keeps asking for the current pattern.
        draw(3, 4, 5);
        draw(6, 7);
        assertEquals(View.INVISIBLE, ok.getVisibility());
        assertEquals(activity.getString(R.string.pattern_draw_unlock), text(R.id.title_message));
        // After one second the wrong pattern has been cleared from the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((LockPatternView) activity.findViewById(R.id.pattern)).hasPattern());
        // The stored pattern unlocks: OK appears and the normal draw-then-confirm sequence
        // follows.
        draw(0, 1, 2, 5);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(activity.getString(R.string.pattern_draw), text(R.id.title_message));
        draw(6, 7, 8);
        ok();
        draw(6, 7, 8);
        ok();
        assertEquals("678", prefs.getString("Pattern", null));
    }

    @Test
    public void mismatchShowsErrorAndStartsOver() {
        SharedPreferences prefs = start(null);
        LockPatternView view = activity.findViewById(R.id.pattern);
        draw(0, 1, 2);
        ok();
        // A mismatch on confirm shows an error and returns to the first step with OK disabled.
        draw(0, 3, 6);
        assertEquals(activity.getString(R.string.pattern_not_match), text(R.id.error_message));
        assertEquals(activity.getString(R.string.pattern_draw), text(R.id.title_message));
        assertFalse(activity.findViewById(R.id.ok_btn).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(view.hasPattern());
        // Starting over, 4, 8 becomes the new first pattern and OK moves to confirm.
        draw(4, 8);
        ok();
        // The second mismatch returns to the first step again, so the 4, 8 drawn right after is a
        // new first pattern: the error clears and the earlier pending clear does not wipe the
        // view.
        draw(0, 3, 6);
        draw(4, 8);
        assertEquals("", text(R.id.error_message));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.hasPattern());
        ok();
        assertEquals(activity.getString(R.string.pattern_draw_again), text(R.id.title_message));
        draw(4, 8);
        ok();
        assertEquals("48", prefs.getString("Pattern", null));
    }
}
