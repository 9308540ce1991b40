package com.dravibex.appselect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference files: the chosen apps (package name -> chosen) and the settings.
 */
public class AppPrefs {

    public static SharedPreferences getSelectedAppsPrefs(Context context) {
        return context.getSharedPreferences("SelectedApps", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
    }

    public static void save(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
