package com.dravibex.lockscreen.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.dravibex.apps.patternlock.R;

import java.util.List;

/**
 * Binds remote wallpapers by thumbnailUrl. These are never shown as selected and have no delete
 * action.
 */
public class RecommendedWallpaperAdapter extends WallpaperListAdapter {


    private c_2 displayOptions = new c_2.a()
            .a(R.drawable.placeholder)
            .a(true)
            .b(true)
            .c(true)
            .a(Bitmap.Config.RGB_565)
            .a();

    public RecommendedWallpaperAdapter(Context context){
        super(context);
    }

    @Override
    protected void bindChildViews(final ChildViewHolder holder, List<WallpaperItem> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            WallpaperItemLayout view = (WallpaperItemLayout) holder.views.get(i);
            // Views are reused, so any selected state from an earlier bind is cleared.
            view.setSelected(false);
            final WallpaperItem item = itemList.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(item);
                }
            });

            d_2.a().a(item.thumbnailUrl, view.getImageView(), displayOptions);
        }
    }

}
