package com.dravibex.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravibex.apps.patternlock.R;
import com.dravibex.internal.Point;
import com.dravibex.internal.widget.LockPatternView;
import com.dravibex.internal.widget.PatternCodec;
import com.dravibex.lockscreen.wallpaper.WallpaperPrefs;
import com.dravibex.notification.NotificationPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * The lock screen: while locking is enabled and a pattern is saved, its first start shows one
 * full-screen window over everything, with the chosen background, clock, date, custom text and
 * the chosen apps' notifications, until the saved pattern is drawn. Further starts while it
 * shows change nothing; a start without both stops the service and shows nothing.
 */
public class LockScreenService extends Service {

    private WindowManager windowManager;
    private View lockView;
    private NotificationPanel panel;
    private SharedPreferences prefs;
    private TextView clockView, dateView, errorView;
    private LockPatternView patternView;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
        // Like BootComRece: no lock unless locking is enabled and there is a pattern to unlock with.
        if (!prefs.getBoolean("check_box", false) || TextUtils.isEmpty(prefs.getString("Pattern", null))) {
            stopSelf();
        } else if (lockView == null) {
            showLock();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        removeLock();
        super.onDestroy();
    }

    private void showLock() {
        lockView = LayoutInflater.from(this).inflate(R.layout.lock_screen, null);

        Drawable background = loadBackground();
        if (background != null) {
            ((ImageView) lockView.findViewById(R.id.lock_background)).setImageDrawable(background);
        }

        clockView = (TextView) lockView.findViewById(R.id.lock_clock);
        dateView = (TextView) lockView.findViewById(R.id.lock_date);
        if (prefs.getBoolean("KEY_SHOW_DATE_TIME", true)) {
            clockView.setTextColor(prefs.getInt("KEY_CLOCK_COLOR", Color.WHITE));
            dateView.setTextColor(prefs.getInt("KEY_DATE_COLOR", Color.WHITE));
            updateClock();
        } else {
            clockView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
        }
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        TextView customText = (TextView) lockView.findViewById(R.id.lock_custom_text);
        if (prefs.getBoolean("enable_custom_text", true)) {
            customText.setText(prefs.getString("custom_text", getString(R.string.i_love_you)));
            customText.setTextColor(prefs.getInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE));
        } else {
            customText.setVisibility(View.GONE);
        }

        panel = new NotificationPanel(this);
        ListView notificationList = (ListView) lockView.findViewById(R.id.lock_notifications);
        notificationList.setAdapter(panel.getAdapter());
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                panel.removeItem(position);
            }
        });

        errorView = (TextView) lockView.findViewById(R.id.lock_error);
        patternView = (LockPatternView) lockView.findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(new LockPatternView.LockPatternListener() {
            @Override
            public void onPatternDetected(List<Point> pattern) {
                String entered = PatternCodec.patternToString(pattern);
                if (entered != null && entered.equals(prefs.getString("Pattern", null))) {
                    removeLock();
                    stopSelf();
                } else {
                    errorView.setText(getString(R.string.pattern_not_match));
                    patternView.clearPattern();
                }
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternStart() {
                errorView.setText("");
            }
        });

        // The application overlay type exists from API 26; older systems take a system type.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.OPAQUE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(lockView, params);
    }

    private void removeLock() {
        if (lockView == null) {
            return;
        }
        unregisterReceiver(timeReceiver);
        windowManager.removeView(lockView);
        lockView = null;
        panel.release(this);
        panel = null;
    }

    private void updateClock() {
        Date now = new Date();
        String clockFormat = prefs.getBoolean("KEY_CLOCK_24H", false) ? "HH:mm" : "h:mm a";
        clockView.setText(new SimpleDateFormat(clockFormat, Locale.getDefault()).format(now));
        dateView.setText(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now));
    }

    /**
     * The custom background when one is set, else one of the chosen wallpapers at random: a
     * stored file, or a built-in wallN drawable of the selected skin package.
     */
    private Drawable loadBackground() {
        String custom = prefs.getString("BACKGROUND", "");
        if (!TextUtils.isEmpty(custom)) {
            Drawable drawable = Drawable.createFromPath(custom);
            if (drawable != null) {
                return drawable;
            }
        }
        Set<String> selected = new WallpaperPrefs(this).getSelectedSet();
        List<String> walls = new ArrayList<String>(selected != null ? selected
                : Arrays.asList("wall0", "wall1", "wall2"));
        if (walls.isEmpty()) {
            return null;
        }
        String wall = walls.get(new Random().nextInt(walls.size()));
        if (wall.contains("/")) {
            return Drawable.createFromPath(wall.startsWith("file://") ? wall.substring(7) : wall);
        }
        String skin = prefs.getString("KEY_SELECTED_SKIN", getPackageName());
        try {
            Resources skinRes = getPackageManager().getResourcesForApplication(skin);
            int id = skinRes.getIdentifier(wall, "drawable", skin);
            return id == 0 ? null : ResourcesCompat.getDrawable(skinRes, id, null);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
