/*
 * Robolectric tests of LockScreenService. A screen-off broadcast handled through MainService
 * starts the lock service, which shows a lock window only when the lock box is enabled and a
 * pattern is saved. The second test checks that the window applies the stored clock format,
 * colours, custom text and wallpaper. It also checks that the window lists forwarded notifications
 * and closes only when the saved pattern is drawn.
 */
package com.dravibex.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.os.Process;
import android.service.notification.*;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;

import com.dravibex.apps.patternlock.R;
import com.dravibex.internal.widget.PatternTouches;
import com.dravibex.lock.screen.MainService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private ServiceController<MainService> main;

    @After
    public void tearDown() {
        if (main != null) main.destroy();
    }

    /**
     * The views currently added to the window manager; at most one lock window is expected.
     */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Creates MainService, clears earlier starts and sends SCREEN_OFF. It asserts that
     * LockScreenService was started, then builds that service from the same intent and delivers
     * its first start command with start id 1.
     */
    private ServiceController<LockScreenService> screenOff(Application app) {
        main = Robolectric.buildService(MainService.class).create();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void noLockWithoutEnabledBoxAndSavedPattern() {
        Application app = RuntimeEnvironment.getApplication();
        // Before any broadcast, MainService has already been started during app startup.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<LockScreenService> lock = screenOff(app);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        // Each case destroys the previous MainService before screenOff builds a new one.
        main.destroy();
        // A saved pattern alone, without check_box, still makes the service stop itself with no
        // window.
        app.getSharedPreferences("SettingPreference", 0).edit().putString("Pattern", "0125").commit();
        assertTrue(shadowOf(screenOff(app).get()).isStoppedBySelf());
        main.destroy();
        // check_box alone, with the pattern removed, does the same.
        app.getSharedPreferences("SettingPreference", 0).edit().remove("Pattern").putBoolean("check_box", true).commit();
        assertTrue(shadowOf(screenOff(app).get()).isStoppedBySelf());
        assertTrue(windows().isEmpty());
    }

    /**
     * The w360dp-h720dp qualifier gives the layout a fixed screen size, so list children and
     * pattern cells get real bounds for clicks and touches.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void screenOffShowsPersonalisedLockUntilPatternDrawn() {
        Application app = RuntimeEnvironment.getApplication();
        // Pattern "0125" is cells 0, 1 and 2 across the top row, then down to cell 5 at the middle
        // right.
        app.getSharedPreferences("SettingPreference", 0).edit().putString("Pattern", "0125")
                .putBoolean("check_box", true).putBoolean("KEY_CLOCK_24H", true)
                .putInt("KEY_CLOCK_COLOR", Color.RED).putInt("KEY_DATE_COLOR", Color.GREEN)
                .putInt("KEY_CUSTOM_TEXT_COLOR", Color.BLUE).putString("custom_text", "Hello").commit();
        // The selected wallpaper is stored as the drawable name wall1, and the window is expected
        // to show R.drawable.wall1.
        app.getSharedPreferences("PREF_FILE_WALLS_SELECTED", 0).edit()
                .putStringSet("KEY_CURRENT_WALLPAPER", Collections.singleton("wall1")).commit();
        ServiceController<LockScreenService> lock = screenOff(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows().size());
        View window = windows().get(0);
        TextView clock = window.findViewById(R.id.lock_clock);
        // KEY_CLOCK_24H gives a two-digit hh:mm clock.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(Color.RED, clock.getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) window.findViewById(R.id.lock_date)).getCurrentTextColor());
        TextView text = window.findViewById(R.id.lock_custom_text);
        assertEquals("Hello", text.getText().toString());
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        ImageView background = window.findViewById(R.id.lock_background);
        assertEquals(R.drawable.wall1, shadowOf(background.getDrawable()).getCreatedFromResId());

        Notification notification = new Notification.Builder(app).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Mail").setContentText("New message").build();
        StatusBarNotification sbn = new StatusBarNotification("com.mail", "com.mail", 7, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
        // Delivers the notification the way NLService forwards it: on the local broadcast action,
        // with the notification in the NOTIFICATION extra.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.accessibility.CATCH_NOTIFICATION").putExtra("NOTIFICATION", sbn));
        // Advances the main looper by 100 ms so the posted list update runs before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ListView list = window.findViewById(R.id.lock_notifications);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mail", ((TextView) list.getChildAt(0).findViewById(R.id.noti_title)).getText().toString());
        assertEquals("New message", ((TextView) list.getChildAt(0).findViewById(R.id.noti_message)).getText().toString());
        // Tapping the notification removes it from the lock-screen list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(0, list.getAdapter().getCount());

        // A repeated start command must not add a second window.
        lock.startCommand(0, 2);
        assertEquals(1, windows().size());

        View pattern = window.findViewById(R.id.lock_pattern);
        // Cells 3, 4, 5 form the middle row, not 0125, so the error text shows and the window
        // stays.
        PatternTouches.draw(pattern, 3, 4, 5);
        assertEquals(app.getString(R.string.pattern_not_match),
                ((TextView) window.findViewById(R.id.lock_error)).getText().toString());
        assertEquals(1, windows().size());
        // Drawing 0, 1, 2, 5 matches, which removes the window and stops the service.
        PatternTouches.draw(pattern, 0, 1, 2, 5);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }
}
