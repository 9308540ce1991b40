/*
 * Watches whether one package stays in the foreground and tells another handler when it leaves.
 * The constructor schedules a 200 ms delayed poll on a handler tied to the constructing thread's
 * looper. Each run reads the current foreground package and either reposts itself or sends message
 * 1 to the result handler and stops. A monitor therefore sends at most one message.
 */
package com.dravibex.lockscreen.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.List;

/**
 * Polls the foreground package every 200 ms and sends message 1 to the result handler
 * as soon as it is no longer the watched package.
 */
public class ForegroundAppMonitor {

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * monitor, and that thread must have one.
     */
    Handler handler = new Handler();

    Handler resultHandler;

    Context context;

    ActivityManager activityManager;

    String watchedPackage;

    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            String pkgName = getForegroundPackage();
            // Any mismatch counts as leaving, including the empty string returned when no
            // single-package foreground process is found.
            if (!pkgName.equals(watchedPackage)) {
                resultHandler.sendEmptyMessage(1);
                return;
            }
            // Reposting only on a match keeps exactly one pending poll while the watched package
            // stays in front.
            handler.postDelayed(pollRunnable, 200);
        }
    };

    public ForegroundAppMonitor(Context ctx, String watchedPackage, Handler resultHandler) {
        this.context = ctx;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.watchedPackage = watchedPackage;
        this.resultHandler = resultHandler;
        schedulePoll();
    }

    private void schedulePoll() {
        handler.postDelayed(pollRunnable, 200);
    }

    private String getForegroundPackage() {
        // On Lollipop and later, the first foreground process whose package list has one entry
        // decides; older versions read the top activity of the most recent task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> pis = activityManager.getRunningAppProcesses();
            // first foreground process that hosts exactly one package
            for (ActivityManager.RunningAppProcessInfo pi : pis) {
                if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && pi.pkgList.length == 1) {
                    return pi.pkgList[0];
                }
            }
            return "";
        } else {
            return activityManager.getRunningTasks(1).get(0).topActivity
                    .getPackageName();
        }
    }
}
