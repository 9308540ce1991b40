// A working replacement (no served package): a colour-picker dialog, red, green and blue
// sliders beside a swatch; OK hands the colour to the listener, Cancel hands nothing.
package com.chiralcode.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog {
    private final int alpha;
    private final View swatch;
    private final SeekBar[] bars = new SeekBar[3];

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        alpha = Color.alpha(initialColor);
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setPadding(size / 4, size / 4, size / 4, size / 4);
        swatch = new View(context);
        swatch.setBackgroundColor(initialColor);
        root.addView(swatch, new LinearLayout.LayoutParams(size, size));

        LinearLayout sliders = new LinearLayout(context);
        sliders.setOrientation(LinearLayout.VERTICAL);
        root.addView(sliders, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        String[] labels = {"R", "G", "B"};
        int[] values = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swatch.setBackgroundColor(color());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < 3; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            row.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(values[i]);
            bars[i].setOnSeekBarChangeListener(onChange);
            row.addView(bars[i], new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            sliders.addView(row);
        }
        setView(root);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorSelected(color());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    private int color() {
        return Color.argb(alpha, bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
