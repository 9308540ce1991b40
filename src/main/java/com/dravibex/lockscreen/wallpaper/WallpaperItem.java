package com.dravibex.lockscreen.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper: a remote one has url and thumbnailUrl; a stored or built-in one has imagePath (a
 * "file://" path or a drawable name), and a stored one keeps its source url as the key.
 */
public class WallpaperItem implements Parcelable {
    public String url;
    public String thumbnailUrl;
    public String imagePath;
    public boolean selected;

    public WallpaperItem() {
    }

    protected WallpaperItem(Parcel in) {
        url = in.readString();
        thumbnailUrl = in.readString();
        imagePath = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeString(imagePath);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WallpaperItem> CREATOR = new Creator<WallpaperItem>() {
        @Override
        public WallpaperItem createFromParcel(Parcel in) {
            return new WallpaperItem(in);
        }

        @Override
        public WallpaperItem[] newArray(int size) {
            return new WallpaperItem[size];
        }
    };
}
