/*
 * Holds the fields of one captured notification and offers two matching rules that depend on the
 * running Android version. isDuplicateOf compares two held notifications. matchesKey compares one
 * against a key, id and package reported separately.
 */
package com.dravibex.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

public class NotificationInfo {
    public String key;
    public String tag;
    public int id;
    public String packageName;
    public PendingIntent contentIntent;
    public long postTime;
    public String ticker;
    /**
     * Stays -1 until it is explicitly set.
     */
    public int priority = -1;
    public int iconResId;
    public Bitmap largeIcon;
    public String group;
    public String title;
    public String message;
    public long when;
    public int smallIcon;
    public int number;

    public boolean isDuplicateOf(NotificationInfo ni) {
        if (packageName.equals(ni.packageName)) {
            // Within the same package, phone and dialer notifications always count as duplicates,
            // whatever their ids or keys.
            if (packageName.equals("com.android.phone") ||
                    packageName.equals("com.android.dialer")) {
                return true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                if (key != null && ni.key != null && key.equals(ni.key)) {
                    return true;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (id == ni.id) {
                    return true;
                }
            } else {
                // Below API 18, the tags must be equal, and two nulls count as equal. Then two
                // null intents match and one null intent never does. Two intents match if they are
                // equal, or if this largeIcon is non-null and equal to the other's.
                if (TextUtils.equals(tag, ni.tag)) {
                    if (contentIntent == null && ni.contentIntent == null) {
                        return true;
                    } else if (contentIntent == null && ni.contentIntent != null) {
                        return false;
                    } else if (contentIntent != null && ni.contentIntent == null) {
                        return false;
                    } else if (contentIntent.equals(ni.contentIntent) || (largeIcon != null && largeIcon.equals(ni.largeIcon))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Unlike isDuplicateOf, there is no phone or dialer rule here. Below API 18 this always
     * returns false, and the tag argument is never compared.
     */
    public boolean matchesKey(String key, int id, String packageName, String tag) {
        if (this.packageName.equals(packageName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                if (this.key != null && key != null && this.key.equals(key)) {
                    return true;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (this.id == id) {
                    return true;
                }
            }
        }
        return false;
    }
}
