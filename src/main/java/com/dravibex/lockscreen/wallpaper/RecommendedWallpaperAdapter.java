/*
 * Fills each grid cell with a remote wallpaper thumbnail and opens the preview on click, relying
 * on WallpaperListAdapter for the row layout and for openPreview.
 */
package com.dravibex.lockscreen.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dravibex.apps.patternlock.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Binds remote wallpapers by thumbnailUrl. These are never shown as selected and have no delete
 * action.
 */
public class RecommendedWallpaperAdapter extends WallpaperListAdapter {


    /**
     * Shows the placeholder drawable while loading and caches thumbnails both in memory and on
     * disk, so scrolling back or reopening the tab can avoid another download.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public RecommendedWallpaperAdapter(Context context){
        super(context);
    }

    @Override
    protected void bindChildViews(final ChildViewHolder holder, List<WallpaperItem> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            WallpaperItemLayout view = (WallpaperItemLayout) holder.views.get(i);
            // Reset on each bind, so a reused cell never keeps a selected state.
            view.setSelected(false);
            final WallpaperItem item = itemList.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(item);
                }
            });

            // Only the thumbnail URL is loaded here; the preview receives the whole item.
            ImageLoader.getInstance().displayImage(item.thumbnailUrl, view.getImageView(), displayOptions);
        }
    }

}
