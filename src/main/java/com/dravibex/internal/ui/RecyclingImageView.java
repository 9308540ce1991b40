package com.dravibex.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
