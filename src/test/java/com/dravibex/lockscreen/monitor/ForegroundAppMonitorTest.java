/*
 * Drives ForegroundAppMonitor against a faked process list from Robolectric's ActivityManager
 * shadow and a virtual main-looper clock. The test decides what the monitor sees and when time
 * passes. It then records each message the monitor posts to the handler by its what value.
 */
package com.dravibex.lockscreen.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ForegroundAppMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call replaces the entire process list. Every list starts with a cached-importance
     * process, so the monitor always sees one non-foreground entry. Each array then becomes one
     * foreground process, named after its first package.
     */
    private void foreground(String[]... processes) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo("com.cached", 2, new String[]{"com.cached"});
        cached.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        list.add(cached);
        for (String[] packages : processes) {
            list.add(new ActivityManager.RunningAppProcessInfo(packages[0], 1, packages));
            list.get(list.size() - 1).importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    /**
     * Each step runs the main-looper tasks due within the next 200 ms, so idle(5) covers one
     * virtual second.
     */
    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void sendsMessageOnceWatchedPackageLeavesForeground() {
        final List<Integer> messages = new ArrayList<>();
        Handler result = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                messages.add(msg.what);
                return true;
            }
        });
        foreground(new String[]{"com.shared.a", "com.shared.b"}, new String[]{"com.watched"});
        new ForegroundAppMonitor(app, "com.watched", result);
        idle(5);
        // Five steps with an unchanged process list must produce no message.
        assertTrue(messages.isEmpty());
        // The shared-package process gives way to com.other. One step is then enough for a single
        // message with what 1, and five more steps must not repeat it.
        foreground(new String[]{"com.other"}, new String[]{"com.watched"});
        idle(1);
        assertEquals(Arrays.asList(1), messages);
        idle(5);
        assertEquals(Arrays.asList(1), messages);
    }
}
