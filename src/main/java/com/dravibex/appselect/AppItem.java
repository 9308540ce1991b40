package com.dravibex.appselect;

import android.graphics.drawable.Drawable;

/**
 * One app of the selection list.
 */
public class AppItem {
    public String packageName;
    public String label;
    public Drawable icon;
    public boolean selected;
    public boolean enabled = true;

    /**
     * An app that is disabled on the device is listed but cannot be chosen.
     */
    public boolean isSelectable() {
        return enabled;
    }
}
