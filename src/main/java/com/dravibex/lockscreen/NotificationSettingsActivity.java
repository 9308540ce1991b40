/*
 * Lets the user grant notification access, pick which apps' notifications are used, and toggle a
 * privacy flag, with an ad banner below. Below API 18 the button opens the accessibility settings
 * screen and MyAccessibilityService decides the checkbox state. From API 18 on it opens the
 * notification listener settings screen, and the secure setting listing enabled listeners decides
 * the state. onResume calls updateState, so the checkbox and the app-selection button show
 * whatever the user changed in system settings before coming back. The first updateState run also
 * seeds the selected-apps store with SMS handlers and a fixed set of package names, then clears
 * FIRST_TIME so later runs skip the seeding.
 */
package com.dravibex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dravibex.apps.patternlock.R;
import com.dravibex.appselect.AppPrefs;
import com.dravibex.util.ads.AdBannerHelper;
import com.dravibex.notification.MyAccessibilityService;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsActivity extends AppCompatActivity {

    /**
     * Mirrors whether notification access is granted; updateState sets it from the system state,
     * and no listener here writes it back.
     */
    CheckBox enableNotificationBox;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        enableNotificationBox = (CheckBox) findViewById(R.id.enable_notification);

        findViewById(R.id.btn_set_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 18 (JELLY_BEAN_MR2) the accessibility settings screen opens; from 18
                // on, the notification listener settings screen opens by its action string. The
                // request code 1 result goes straight to super, so the refresh comes from onResume
                // when the user returns.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.btn_go_to_set_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationSettingsActivity.this, AppSelectionActivity.class);
                startActivity(intent);
            }
        });

        CheckBox enablePrivacyBox = (CheckBox) findViewById(R.id.enable_privacy);
        // The privacy flag lives in the AppPrefs settings store under KEY_ENABLE_PRIVACY and
        // defaults to off.
        final SharedPreferences prefs = AppPrefs.getSettings(this);
        enablePrivacyBox.setChecked(prefs.getBoolean("KEY_ENABLE_PRIVACY", false));
        // The listener is attached after the initial setChecked, so loading the stored value does
        // not trigger a save.
        enablePrivacyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.save(prefs.edit().putBoolean("KEY_ENABLE_PRIVACY", isChecked));
            }
        });

        AdBannerHelper.showBanner(this, (RelativeLayout) findViewById(R.id.adParent));
    }

    /**
     * Reads the secure setting that lists enabled notification listener components as one string.
     * Access counts as granted when this package name appears anywhere in that string, and a
     * missing setting (null) counts as not granted.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String notificationListenerString = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();
        return notificationListenerString != null && notificationListenerString.contains(packageName);
    }

    private void updateState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (MyAccessibilityService.isServiceEnabled(this)) {
                enableNotificationBox.setChecked(true);
            } else {
                enableNotificationBox.setChecked(false);
            }
        } else {
            enableNotificationBox.setChecked(isNotificationListenerEnabled(this));
        }
        // App selection stays disabled until access is granted, so this must run after the
        // checkbox has been set above.
        findViewById(R.id.btn_go_to_set_app).setEnabled(enableNotificationBox.isChecked());

        SharedPreferences prefs = AppPrefs.getSettings(this);
        // FIRST_TIME defaults to true, so on a fresh install the seeding block runs, and it ends
        // by storing false.
        boolean firstTime = prefs.getBoolean("FIRST_TIME", true);
        if (firstTime) {
            // On first run, enable notifications for SMS apps and common messaging apps
            SharedPreferences.Editor editor = AppPrefs.getSelectedAppsPrefs(this).edit();

            List<String> sms = getSmsPackageNames();
            for (int i = 0; i < sms.size(); i++) {
                editor.putBoolean(sms.get(i), true);
            }
            editor.putBoolean("com.android.dialer", true);
            editor.putBoolean("com.google.android.gm", true);


            editor.putBoolean("com.android.phone", true);
            editor.putBoolean("com.google.android.gm", true);
            editor.putBoolean("com.whatsapp", true);
            editor.putBoolean("com.viber.voip", true);
            editor.putBoolean("jp.naver.line.android", true);
            editor.putBoolean("com.skype.raider", true);
            editor.putBoolean("com.instagram.android", true);
            editor.putBoolean("com.snapchat.android", true);
            editor.putBoolean("com.twitter.android", true);
            editor.putBoolean("com.facebook.lite", true);
            editor.putBoolean("com.tencent.mm", true);
            editor.putBoolean("com.bbm", true);
            editor.putBoolean("com.google.android.talk", true);
            editor.putBoolean("com.kakao.talk", true);
            editor.putBoolean("com.facebook.katana", true);
            editor.putBoolean("com.google.android.apps.plus", true);

            // Each package key set to true marks that app as selected. The selected-apps store is
            // saved before the first-run flag is cleared.
            AppPrefs.save(editor);
            AppPrefs.save(prefs.edit().putBoolean("FIRST_TIME", false));
        }
    }

    /**
     * Collects SMS app package names. From KitKat (API 19) it takes the single default SMS app
     * from the secure setting, skipping it when empty. Before KitKat it takes every activity that
     * resolves the SMS view intent. A fixed messaging package is appended in both cases, so the
     * list is never empty and may hold duplicates.
     */
    private List<String> getSmsPackageNames() {
        List<String> packageNames = new ArrayList<String>();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", "091234567");
        intent.putExtra("sms_body", "your desired message");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPkgName = Settings.Secure.getString(getContentResolver(),
                    "sms_default_application");
            if (!TextUtils.isEmpty(defaultSmsPkgName)) {
                packageNames.add(defaultSmsPkgName);
            }
        } else {
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
            if (!activities.isEmpty()) {
                for (ResolveInfo info : activities) {
                    packageNames.add(info.activityInfo.packageName);
                }
            }
        }
        packageNames.add("com.google.android.apps.messaging");
        return packageNames;
    }
}
