/*
 * Provides a wallpaper tile view that inflates its own children and exposes the image, the check
 * mark and the remove icon. Its height follows its width through a fixed ratio. Selection is shown
 * by toggling the check mark.
 */
package com.dravibex.lockscreen.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravibex.apps.patternlock.R;

public class WallpaperItemLayout extends RelativeLayout {
    ImageView wallpaperImage;
    ImageView checkImage;
    ImageView removeImage;

    public WallpaperItemLayout(Context context) {
        this(context, null);
    }

    public WallpaperItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View child = inflate(getContext(), R.layout.wallpaper_child_single_item,
                this);
        wallpaperImage = (ImageView) child.findViewById(R.id.image_wallpaper);
        checkImage = (ImageView) child.findViewById(R.id.image_check);
        removeImage = (ImageView) child.findViewById(R.id.image_remove);

    }

    public View getCheckBox() {
        return this.checkImage;
    }

    public ImageView getImageView() {
        return wallpaperImage;
    }

    public View getDeleteBtn() {
        return removeImage;
    }

    /**
     * Width-to-height ratio used by onMeasure; subclasses can override it to change the tile
     * shape.
     */
    protected float getLayoutRatio() {
        return 0.57f;
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the check mark's visibility changes; GONE means it takes no space when the tile is
        // not selected, and super is not called.
        if (selected)
            checkImage.setVisibility(View.VISIBLE);
        else
            checkImage.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly width divided by the ratio; for example, a 570 px wide tile
        // is measured 1000 px tall (570 / 0.57).
        super.onMeasure(widthMeasureSpec, MeasureSpec
                .makeMeasureSpec(
                        (int) (MeasureSpec.getSize(widthMeasureSpec) / getLayoutRatio()),
                        MeasureSpec.EXACTLY));
    }
}
