/*
 * Binds the locally stored wallpapers into the rows that WallpaperListAdapter supplies, giving
 * each cell a thumbnail, a selection state and click handlers. An imagePath starting with "file:"
 * is loaded through the shared ImageLoader and gets a delete button. Any other non-empty path is
 * looked up as a drawable resource name in this package. An empty path turns the cell into an add
 * tile. Clicks become calls on the WallpaperActionListener set by the owning fragment, which does
 * the storage work; the adapter itself only clears the selected flag and opens previews.
 */
package com.dravibex.lockscreen.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.dravibex.apps.patternlock.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LocalWallpaperAdapter extends WallpaperListAdapter {

    /**
     * Used with packageName to resolve non-file paths as drawable names when binding.
     */
    Resources resources;
    String packageName;
    WallpaperPrefs store;
    /**
     * Thumbnails of local files are cached in memory, rotated by their EXIF data and decoded as
     * 16-bit RGB_565. Unlike the recommended adapter's options, no disk cache is set.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public LocalWallpaperAdapter(Context context) {
        super(context);
        resources = context.getResources();
        packageName = context.getPackageName();
        store = new WallpaperPrefs(context);
    }

    /**
     * The listener is told first, then the flag is cleared and the whole list rebinds so the
     * cell's checkbox shows the change. With no listener, the flag is still cleared.
     */
    protected void onItemDeselected(WallpaperItem item) {
        if (listener != null)
            listener.onItemDeselected(item);
        item.selected = false;
        notifyDataSetChanged();
    }

    /**
     * Only forwards the request. Removing the item and refreshing the list are left to the
     * listener, so with no listener the click does nothing.
     */
    protected void onItemDeleted(WallpaperItem item) {
        if (listener != null)
            listener.onItemDeleteRequested(item);
    }

    public interface WallpaperActionListener {
        void onItemDeselected(WallpaperItem item);

        void onItemDeleteRequested(WallpaperItem item);

        void onAddRequested();
    }

    /**
     * Every use is null-checked, so clicks that happen before setListener is called are ignored
     * rather than failing.
     */
    WallpaperActionListener listener;

    public void setListener(WallpaperActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindChildViews(final ChildViewHolder holder, List<WallpaperItem> itemList) {
        // holder.views is indexed in step with itemList, so the holder must hold at least
        // itemList.size() views, each a WallpaperItemLayout.
        for (int i = 0; i < itemList.size(); i++) {
            final WallpaperItemLayout view = (WallpaperItemLayout) holder.views.get(i);
            final WallpaperItem item = itemList.get(i);
            view.setSelected(item.selected);

            // Handlers are set again on every bind because cells are reused, and each closure
            // captures the item currently bound to that cell.
            view.getCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemDeselected(item);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty path opens the preview. The empty-path add tile instead asks the
                    // listener to start picking an image.
                    if (!TextUtils.isEmpty(item.imagePath)) {
                        openPreview(item);
                    } else if (listener != null)
                        listener.onAddRequested();
                }
            });

            view.getDeleteBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemDeleted(item);
                }
            });

            if (!TextUtils.isEmpty(item.imagePath)) {
                if (item.imagePath.startsWith("file:")) {
                    ImageLoader.getInstance().displayImage(item.imagePath, view.getImageView(), displayOptions);
                    view.getDeleteBtn().setVisibility(View.VISIBLE);
                } else {
                    view.getImageView().setBackgroundColor(Color.BLACK);
                    view.getImageView().setImageResource(resources.getIdentifier(item.imagePath, "drawable", packageName));
                    // Bundled drawables get no delete button, so only "file:" items can reach
                    // onItemDeleted.
                    view.getDeleteBtn().setVisibility(View.GONE);
                }
            } else {
                // The add tile uses a translucent background and the add_local icon, and has no
                // delete action.
                view.getImageView().setBackgroundColor(ContextCompat.getColor(context, R.color.color_33ffffff));
                view.getImageView().setImageResource(R.drawable.add_local);
                view.getDeleteBtn().setVisibility(View.GONE);
            }

        }
    }

}
