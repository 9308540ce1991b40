/*
 * Runs the set-or-change pattern flow for the lock. If a pattern is already stored under Pattern
 * in SettingPreference, the user must first draw it (step 0) while the buttons are hidden. The
 * user then draws a new pattern (step 1), presses OK and redraws it (step 2); on a match, OK
 * stores the first drawing's string and finishes with RESULT_OK. PatternCodec turns each drawn
 * list of points into the string that is compared and stored. A shared Handler delays clearing a
 * rejected drawing by one second, and starting a new drawing drops any pending clear.
 */
package com.dravibex.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.internal.Point;
import com.dravibex.internal.widget.LockPatternView;
import com.dravibex.internal.widget.PatternCodec;

import java.util.List;

public class SetPatternActivity extends Activity {

    LockPatternView patternView;
    Button okButton, cancelButton;
    TextView titleView, errorView;

    /**
     * The stored encoded pattern, empty when none is set; an empty value sends the flow straight
     * to step 1.
     */
    private String savedPattern = "";
    private String firstPattern = "";
    private String confirmPattern = "";
    // 0: verify the existing pattern, 1: draw a new pattern, 2: confirm the new pattern
    private int step = 0;

    /**
     * Created during field initialization on the UI thread, so its delayed clears also run on the
     * UI thread.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpattern);

        titleView = (TextView) findViewById(R.id.title_message);
        errorView = (TextView) findViewById(R.id.error_message);
        patternView = (LockPatternView) findViewById(R.id.pattern);

        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is enabled in step 1 after a drawing and in step 2 only after a matching one,
                // so both branches rely on firstPattern being set.
                if (step == 1) {
                    step = 2;
                    patternView.clearPattern();
                    patternView.invalidate();
                    okButton.setEnabled(false);
                    titleView.setText(getString(R.string.pattern_draw_again));
                } else if (step == 2) {
                    // The first drawing is saved; it equals confirmPattern here because step 2
                    // enables OK only on a match.
                    getSharedPreferences("SettingPreference", MODE_PRIVATE).edit().putString("Pattern", firstPattern).commit();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        okButton.setEnabled(false);

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        savedPattern = getSharedPreferences("SettingPreference", MODE_PRIVATE).getString("Pattern", "");
        if (TextUtils.isEmpty(savedPattern)) {
            step = 1;
        } else {
            step = 0;
            titleView.setText(getString(R.string.pattern_draw_unlock));
            // Both buttons stay hidden until the existing pattern is drawn correctly.
            cancelButton.setVisibility(View.INVISIBLE);
            okButton.setVisibility(View.INVISIBLE);
        }
        patternView.setOnPatternListener(new LockPatternView.LockPatternListener() {
            @Override
            public void onPatternDetected(List<Point> pattern) {
                if (step == 0) {
                    String enteredPattern = PatternCodec.patternToString(pattern);
                    // A null encoding counts as a mismatch.
                    if (enteredPattern != null && enteredPattern.equals(savedPattern)) {
                        step++;
                        cancelButton.setVisibility(View.VISIBLE);
                        okButton.setVisibility(View.VISIBLE);
                        patternView.clearPattern();
                        patternView.invalidate();
                        titleView.setText(getString(R.string.pattern_draw));
                    } else {
                        // A wrong pattern stays visible for one second and is then cleared. A
                        // redraw started before then cancels the clear (onPatternStart).
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (patternView.hasPattern()) {
                                    patternView.clearPattern();
                                    patternView.invalidate();
                                }
                            }
                        }, 1000);
                    }
                } else if (step == 1) {
                    firstPattern = PatternCodec.patternToString(pattern);
                    okButton.setEnabled(true);
                } else {
                    confirmPattern = PatternCodec.patternToString(pattern);
                    // A mismatch shows an error, clears the drawing after a second and drops back
                    // to step 1 with OK still disabled, so the new pattern must be drawn and
                    // confirmed again.
                    if (firstPattern.equals(confirmPattern)) {
                        okButton.setEnabled(true);
                    } else {
                        errorView.setText(getString(R.string.pattern_not_match));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (patternView.hasPattern()) {
                                    patternView.clearPattern();
                                    patternView.invalidate();
                                }
                            }
                        }, 1000);
                        step = 1;
                        titleView.setText(getString(R.string.pattern_draw));
                    }
                }
            }

            @Override
            public void onPatternCleared() {
                // Whenever the view reports a cleared drawing, OK is disabled until a new drawing
                // is detected.
                okButton.setEnabled(false);
            }

            @Override
            public void onPatternStart() {
                handler.removeCallbacksAndMessages(null);
                // runOnUiThread runs the reset at once when already on the UI thread and posts it
                // otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorView.setText("");
                        okButton.setEnabled(false);
                    }
                });
            }
        });
        patternView.setPracticeMode(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
