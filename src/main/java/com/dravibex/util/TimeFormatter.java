package com.dravibex.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.dravibex.apps.patternlock.R;

public class TimeFormatter {

    /**
     * "Just now" within the first minute, else a relative time such as "5 minutes ago".
     */
    public static String format(Context context, long time) {
        long now = System.currentTimeMillis();
        if (now - time < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.notify_just_now);
        }
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
