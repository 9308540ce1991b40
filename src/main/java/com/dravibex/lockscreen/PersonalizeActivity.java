/*
 * Edits lock screen personalization values in the SettingPreference store: custom text and whether
 * it shows, date/time visibility, the 24-hour flag, and the clock, date and custom-text colors.
 * Each control is loaded from the store in onCreate and writes back as soon as it changes, so
 * there is no separate save step. Color rows open a ColorPickerDialog seeded with the stored color
 * and repaint a swatch view when a color is picked. The custom text is edited in an AlertDialog
 * with one EditText, and confirming it also switches the custom-text checkbox on when it is off.
 */
package com.dravibex.lockscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.dravibex.apps.patternlock.R;
import com.dravibex.util.ads.AdBannerHelper;

public class PersonalizeActivity extends AppCompatActivity {

    /**
     * Opened once in onCreate and shared by every listener and by the text dialog.
     */
    SharedPreferences prefs;
    CheckBox enableCustomTextBox;

    View clockColorView;
    View dateColorView;
    View customTextColorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        setContentView(R.layout.activity_personalize);
        enableCustomTextBox = (CheckBox) findViewById(R.id.enable_custom_text);

        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // below and in showCustomTextDialog neither write the flag nor reopen the dialog.
        enableCustomTextBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("enable_custom_text", enableCustomTextBox.isChecked());
                // apply writes asynchronously and exists from API 9 (GINGERBREAD); older versions
                // fall back to the blocking commit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    editor.apply();
                } else {
                    editor.commit();
                }

                if (enableCustomTextBox.isChecked()) {
                    showCustomTextDialog();
                }
            }
        });

        // Custom text counts as enabled when the key has never been written.
        if (!prefs.getBoolean("enable_custom_text", true)) {
            enableCustomTextBox.setChecked(false);
        } else {
            enableCustomTextBox.setChecked(true);
        }

        findViewById(R.id.btn_show_custom_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomTextDialog();
            }
        });

        CheckBox enableTimeBox = (CheckBox) findViewById(R.id.enable_time);
        // This listener is attached before the initial setChecked. When the stored value differs
        // from the layout's starting state, loading fires the listener, which rewrites the same
        // value.
        enableTimeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("KEY_SHOW_DATE_TIME", isChecked).commit();
            }
        });
        if (!prefs.getBoolean("KEY_SHOW_DATE_TIME", true)) {
            enableTimeBox.setChecked(false);
        } else {
            enableTimeBox.setChecked(true);
        }

        clockColorView = findViewById(R.id.clock_color);
        // The swatch starts with the stored clock color, or white when none is stored.
        clockColorView.setBackgroundColor(prefs.getInt("KEY_CLOCK_COLOR", Color.WHITE));
        findViewById(R.id.btn_clock_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored color rather than the swatch's color. A pick is
                // committed before the swatch is repainted, so the two stay in step.
                ColorPickerDialog popup = new ColorPickerDialog(PersonalizeActivity.this, prefs.getInt("KEY_CLOCK_COLOR", Color.WHITE), new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        prefs.edit().putInt("KEY_CLOCK_COLOR", color).commit();
                        clockColorView.setBackgroundColor(color);
                    }
                });
                popup.show();
            }
        });

        CheckBox enable24hClockBox = (CheckBox) findViewById(R.id.enable_24h_mode);
        enable24hClockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("KEY_CLOCK_24H", isChecked).commit();
            }
        });
        // 24-hour mode defaults to off.
        enable24hClockBox.setChecked(prefs.getBoolean("KEY_CLOCK_24H", false));

        dateColorView = findViewById(R.id.date_color);
        dateColorView.setBackgroundColor(prefs.getInt("KEY_DATE_COLOR", Color.WHITE));
        findViewById(R.id.btn_date_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the clock color, keyed by KEY_DATE_COLOR.
                ColorPickerDialog popup = new ColorPickerDialog(PersonalizeActivity.this, prefs.getInt("KEY_DATE_COLOR", Color.WHITE), new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        prefs.edit().putInt("KEY_DATE_COLOR", color).commit();
                        dateColorView.setBackgroundColor(color);
                    }
                });
                popup.show();
            }
        });

        customTextColorView = findViewById(R.id.custom_text_color);
        customTextColorView.setBackgroundColor(prefs.getInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE));
        findViewById(R.id.btn_custom_text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow again, keyed by KEY_CUSTOM_TEXT_COLOR.
                ColorPickerDialog popup = new ColorPickerDialog(PersonalizeActivity.this, prefs.getInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE), new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        prefs.edit().putInt("KEY_CUSTOM_TEXT_COLOR", color).commit();
                        customTextColorView.setBackgroundColor(color);
                    }
                });
                popup.show();
            }
        });

        AdBannerHelper.showBanner(this, (RelativeLayout) findViewById(R.id.adParent));
    }

    /**
     * Shows a one-field dialog prefilled with the stored text, or the i_love_you string when none
     * is stored. OK saves the field as typed, including an empty string, and turns custom text on
     * in both the store and the checkbox if it was off. Cancel just closes the dialog.
     */
    private void showCustomTextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalizeActivity.this);
        builder.setTitle(getString(R.string.set_custom_text_title));
        final EditText editText = new EditText(PersonalizeActivity.this);
        editText.setText(prefs.getString("custom_text", getString(R.string.i_love_you)));
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("custom_text", editText.getText().toString());
                if (!enableCustomTextBox.isChecked()) {
                    editor.putBoolean("enable_custom_text", true);
                    // setChecked does not fire the box's click listener, so the dialog is not
                    // shown a second time.
                    enableCustomTextBox.setChecked(true);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    editor.commit();
                } else {
                    editor.apply();
                }
            }
        });
        builder.setNegativeButton(getString(com.cmcm.adsdk.R.string.cancel), null);
        builder.show();
    }
}
