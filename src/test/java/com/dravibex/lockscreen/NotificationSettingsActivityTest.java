/*
 * Tests NotificationSettingsActivity through Robolectric's activity controller, which lets a test
 * write secure settings before or between lifecycle steps. The access checkbox and the
 * app-selection button follow whether the app's NLService appears in the enabled notification
 * listeners, and that setting is read again when the activity resumes. The privacy checkbox writes
 * straight to the AppPrefs settings. A first visit seeds the selected-apps store with messaging
 * apps, then marks FIRST_TIME false so later resumes leave the store alone.
 */
package com.dravibex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.CheckBox;

import com.dravibex.apps.patternlock.R;
import com.dravibex.appselect.AppPrefs;
import com.dravibex.notification.NLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    @Test
    public void accessBoxFollowsSettingAndButtonsOpenScreens() {
        ActivityController<NotificationSettingsActivity> controller =
                Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        NotificationSettingsActivity activity = controller.get();
        CheckBox access = (CheckBox) activity.findViewById(R.id.enable_notification);
        // No listener is registered yet, so access shows unchecked and the app-selection button is
        // disabled.
        assertFalse(access.isChecked());
        assertFalse(activity.findViewById(R.id.btn_go_to_set_app).isEnabled());

        // The secure setting is a colon-separated list of flattened component names; the app's
        // listener sits after another entry, which checks that it is found anywhere in the list
        // and not only as the whole value.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                "other.app/.L:" + new ComponentName(activity, NLService.class).flattenToString());
        // Pausing and resuming, rather than recreating, shows the state is refreshed on resume.
        controller.pause().resume();
        assertTrue(access.isChecked());
        assertTrue(activity.findViewById(R.id.btn_go_to_set_app).isEnabled());

        // The set button opens the system notification-listener settings screen by its action
        // string.
        activity.findViewById(R.id.btn_set_notification).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btn_go_to_set_app).performClick();
        assertEquals(AppSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyBoxSaved() {
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        CheckBox privacy = (CheckBox) activity.findViewById(R.id.enable_privacy);
        assertFalse(privacy.isChecked());
        // Each click toggles the box and persists KEY_ENABLE_PRIVACY at once; reading with the
        // opposite default proves a value was written both times.
        privacy.performClick();
        assertTrue(AppPrefs.getSettings(activity).getBoolean("KEY_ENABLE_PRIVACY", false));
        privacy.performClick();
        assertFalse(AppPrefs.getSettings(activity).getBoolean("KEY_ENABLE_PRIVACY", true));
    }

    @Test
    public void firstVisitSeedsChosenAppsOnce() {
        ActivityController<NotificationSettingsActivity> controller =
                Robolectric.buildActivity(NotificationSettingsActivity.class);
        // The default SMS app is set before setup so the first-visit seeding, which runs during
        // setup, can read it; the two other package names are seeded alongside it.
        Settings.Secure.putString(controller.get().getContentResolver(), "sms_default_application", "com.sms.app");
        controller.setup();
        SharedPreferences chosen = AppPrefs.getSelectedAppsPrefs(controller.get());
        assertTrue(chosen.getBoolean("com.sms.app", false));
        assertTrue(chosen.getBoolean("com.google.android.apps.messaging", false));
        assertTrue(chosen.getBoolean("com.whatsapp", false));
        // Seeding also sets FIRST_TIME to false.
        assertFalse(AppPrefs.getSettings(controller.get()).getBoolean("FIRST_TIME", true));

        // Emptying the store and resuming shows that once FIRST_TIME is false the seeding is not
        // repeated.
        chosen.edit().clear().commit();
        controller.pause().resume();
        assertTrue(chosen.getAll().isEmpty());
    }
}
