/*
 * Runs the lock app's settings screen. One checkbox turns the lock service on or off, and the
 * other buttons open the pattern, wallpaper, personalization, notification, language, privacy and
 * store screens, several of them behind an interstitial ad when one is ready. The saved state
 * lives in the "SettingPreference" file under "Pattern", "check_box", "KEY_PIN_ON_STATUS" and
 * "KEY_SELECTED_LANGUAGE". Enabling the lock passes through the overlay and runtime permission
 * checks, then pattern creation in SetPatternActivity with request code 11, then onActivityResult,
 * and finally syncLockService, which starts or stops MainService to match "check_box".
 */
package com.dravibex.lockscreen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.InterstitialCallbacks;
import com.d.a.c;
import com.dravibex.apps.patternlock.R;
import com.dravibex.util.AppLog;
import com.dravibex.util.DisplayUtils;
import com.dravibex.util.SignatureChecker;
import com.dravibex.util.ads.AdBannerHelper;
import com.dravibex.lock.screen.MainService;
import com.dravibex.lockscreen.wallpaper.WallpaperActivity;

public class MainActivity extends AppCompatActivity {

    protected static final String simpleName = MainActivity.class.getSimpleName();
    /**
     * Request code sent with the overlay settings screen opened from showOverlayPermissionDialog.
     */
    private static int overlayRequestCode = 100;
    /**
     * Request code sent with the camera, storage and phone-state permission request in
     * checkPermissions.
     */
    private static int permissionRequestCode = 101;

    SharedPreferences prefs;
    CheckBox enableCheckBox;
    com.d.c.a adController;
    RelativeLayout setPatternButton = null;
    TextView languageSummary;
    /**
     * Parallel to languageCodes: the name at index i belongs to the code at the same index.
     */
    String[] languageNames;
    /**
     * Loaded on first use by getSelectedLanguageIndex rather than in onCreate.
     */
    String[] languageCodes;
    int pendingIndex = -1;
    /**
     * Language saved when onCreate ran, compared in the language dialog's OK handler to decide
     * whether the screen must be rebuilt.
     */
    String initialLanguage;

  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            AppLog.log("VAO DAY");
            // The box is checked only when a pattern is now stored and "check_box" was already
            // true, so picking a pattern from the set-pattern button while the lock is off leaves
            // it off.
            if (!TextUtils.isEmpty(prefs.getString("Pattern", "")) && prefs.getBoolean("check_box", false)) {
                AppLog.log("VAO DAY11111");
                // require pattern lock
                enableCheckBox.setChecked(true);
                syncLockService();
            } else {
                AppLog.log("VAO DAY " + TextUtils.isEmpty(prefs.getString("Pattern", "SSSS")));
                // user change key pass
                enableCheckBox.setChecked(false);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }


        prefs = getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
        enableCheckBox = (CheckBox) findViewById(R.id.enable);
        enableCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without overlay permission the handler leaves before anything is saved, so the
                // service state stays as it was and the box goes back to match it.
                if (!DisplayUtils.canDrawOverlay(MainActivity.this)) {
                    enableCheckBox.setChecked(!enableCheckBox.isChecked());
                    showOverlayPermissionDialog();
                    return;
                }
                // checkPermissions shows its own dialog and returns false while any permission is
                // missing; the grant arrives later, so the user has to tap the box again.
                if (!checkPermissions()) {
                    enableCheckBox.setChecked(false);
                    return;
                }
                // The flag is saved before the pattern check, so by the time SetPatternActivity
                // returns, "check_box" is already true and onActivityResult can turn the box on.
                prefs.edit().putBoolean("check_box", enableCheckBox.isChecked()).apply();
                if (enableCheckBox.isChecked()) {

                    try {
                        AppLog.log("start Lockscreen service");

                        // A missing key (null) and an empty string both count as no pattern.
                        if (TextUtils.isEmpty(prefs.getString("Pattern", null))) {
                            // need to create new pass
                            Intent intent = new Intent(MainActivity.this,
                                    SetPatternActivity.class);
                            startActivityForResult(intent, 11);
                        } else {
                            syncLockService();
                        }

                    } catch (Exception e) {
                        // Any failure to start the screen is only logged; "check_box" stays saved
                        // as true.
                        AppLog.log(e.getMessage());
                    }
                } else {

                    syncLockService();

                }

            }
        });


        // tamper check: close the app when the digest does not match
        try {


            final String sig = SignatureChecker.digest(getPackageName().getBytes(),
                    "MD5");
            AppLog.log("T " + sig);

            if (!sig.equals("8e:c8:fa:ab:35:22:8e:c6:f1:9f:81:4b:4e:d9:66:c2")) {

                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // setChecked does not fire the click listener above, so restoring the box here runs none
        // of the permission or pattern logic.
        if (!TextUtils.isEmpty(prefs.getString("Pattern", "")) && prefs.getBoolean("check_box", false)) {
            enableCheckBox.setChecked(true);
            AppLog.log("start??");
            startService(new Intent(this, MainService.class));
        } else {
            enableCheckBox.setChecked(false);
        }

        findViewById(R.id.btn_personalize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an ad ready, the next screen opens only from onInterstitialClosed, after
                // the ad is dismissed; otherwise it opens at once.
                if (AdBannerHelper.isInterstitialReady()) {
                    AdBannerHelper.showInterstitial(MainActivity.this, new InterstitialCallbacks() {
                        @Override
                        public void onInterstitialLoaded(boolean b) {

                        }

                        @Override
                        public void onInterstitialFailedToLoad() {

                        }

                        @Override
                        public void onInterstitialShown() {

                        }

                        @Override
                        public void onInterstitialClicked() {
                            AppLog.log("onInterstitialClicked");
                        }

                        @Override
                        public void onInterstitialClosed() {
                            Intent intent = new Intent(MainActivity.this, PersonalizeActivity.class);
                            startActivity(intent);
                        }
                    });

                } else {
                    Intent intent = new Intent(MainActivity.this, PersonalizeActivity.class);
                    startActivity(intent);
                }

            }
        });

        CheckBox pinCheckBox = (CheckBox) findViewById(R.id.enable_pin_on_status);
        pinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // Fixed request code 62 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                    // slot, and tapping the notification reopens this screen.
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                            62, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(getApplicationContext())
                                    .setSmallIcon(R.mipmap.ic_launcher);
                    mBuilder.setContentTitle(getString(com.cmcm.adsdk.R.string.app_name));
                    mBuilder.setContentText(getString(R.string.notification_message));

                    // Ongoing and not auto-cancelled, so the notification stays until cancel(9011)
                    // is called in the else branch.
                    mBuilder.setAutoCancel(false).setOngoing(true).setContentIntent(contentIntent);
                  

                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // The id 9011 must match the one cancelled below, or the notification could
                    // not be removed.
                    mNotificationManager.notify(9011, mBuilder.build());
                    prefs.edit().putBoolean("KEY_PIN_ON_STATUS", true).apply();
                } else {
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    mNotificationManager.cancel(9011);
                    prefs.edit().putBoolean("KEY_PIN_ON_STATUS", false).apply();
                }
            }
        });

        String sig = SignatureChecker.getSignature(getApplication());

        if (!SignatureChecker.verifySignature(getApplication(), sig)) {

            finish();

        }
        // The default is true, so on a first launch the change listener fires and posts the
        // notification even though nothing was saved yet.
        if (prefs.getBoolean("KEY_PIN_ON_STATUS", true)) {
            pinCheckBox.setChecked(true);
        } else {
            pinCheckBox.setChecked(false);
        }
        findViewById(R.id.btn_custom_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (AdBannerHelper.isInterstitialReady()) {
                    AdBannerHelper.showInterstitial(MainActivity.this, new InterstitialCallbacks() {
                        @Override
                        public void onInterstitialLoaded(boolean b) {

                        }

                        @Override
                        public void onInterstitialFailedToLoad() {

                        }

                        @Override
                        public void onInterstitialShown() {

                        }

                        @Override
                        public void onInterstitialClicked() {
                            AppLog.log("onInterstitialClicked");
                        }

                        @Override
                        public void onInterstitialClosed() {
                            Intent intent = new Intent(MainActivity.this, SetCustomImageActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(MainActivity.this, SetCustomImageActivity.class);
                    startActivity(intent);
                }
            }
        });


        AdBannerHelper.loadBanner(this, R.id.adParent);
        AdBannerHelper.loadBannerInto(this, (RelativeLayout) findViewById(R.id.adParent));
       
        setPatternButton = (RelativeLayout) findViewById(R.id.btn_set_pattern);
        setPatternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.log("show activity to set passcode now");
                // show activity
                Intent intent = new Intent(MainActivity.this,
                        SetPatternActivity.class);
                // Same request code as the enable box, so a new pattern is handled by
                // onActivityResult in the same way.
                startActivityForResult(intent, 11);
            }
        });

        findViewById(R.id.btn_set_pattern_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AdBannerHelper.isInterstitialReady()) {
                    AdBannerHelper.showInterstitial(MainActivity.this, new InterstitialCallbacks() {
                        @Override
                        public void onInterstitialLoaded(boolean b) {

                        }

                        @Override
                        public void onInterstitialFailedToLoad() {

                        }

                        @Override
                        public void onInterstitialShown() {

                        }

                        @Override
                        public void onInterstitialClicked() {
                            AppLog.log("onInterstitialClicked");
                        }

                        @Override
                        public void onInterstitialClosed() {
                            // Runs after the ad is closed, so the wallpaper screen appears only
                            // after the ad.
                            openWallpaperPicker();
                        }
                    });
                } else {
                    openWallpaperPicker();
                }

            }
        });

        findViewById(R.id.btn_more_free_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception, such as no app handling the store scheme, falls through to the
                // web page below.
                try {
                    Intent intent;


                    if (PackFlags.isAmazonBuild) {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("amzn://apps/android?p=" + getPackageName()
                                        + "&showAll=1"));

                    } else if (PackFlags.isSamsungBuild) {

                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("samsungapps://SellerDetail/YOUR_SELLER_ID"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // API levels above HONEYCOMB add FLAG_INCLUDE_STOPPED_PACKAGES to the
                        // intent.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) { // situation after honeycomb
                            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Publisher"));

                    }

                    // NEW_TASK starts the store in its own task rather than on top of this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Publisher"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            }
        });

        // The pro button is hidden for the two store-specific builds; otherwise it links to the
        // package name with ".pro" appended, so "a.b" leads to "a.b.pro".
        if (PackFlags.isAmazonBuild || PackFlags.isSamsungBuild) {
            findViewById(R.id.btn_pro_version).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_pro_version).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + ".pro"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }


        findViewById(R.id.btn_set_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NotificationSettingsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_skins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WallpaperPackSelection.class);
                startActivity(intent);
            }
        });

        // Taken before any change in the dialog, so the OK handler can tell whether the language
        // actually changed.
        initialLanguage = prefs.getString("KEY_SELECTED_LANGUAGE", null);
        languageSummary = (TextView) findViewById(R.id.select_language_summary);
        languageNames = getResources().getStringArray(R.array.supported_language);
        // getSelectedLanguageIndex falls back to 0, so an unknown saved code shows the first
        // language name.
        languageSummary.setText(languageNames[getSelectedLanguageIndex()]);

        findViewById(R.id.btn_custom_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.language_title));
                // Each tap saves the chosen code at once and updates the summary, even if the
                // dialog is later dismissed without OK.
                builder.setSingleChoiceItems(R.array.supported_language, getSelectedLanguageIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit()
                                .putString("KEY_SELECTED_LANGUAGE", languageCodes[which])
                                .apply();
                        languageSummary.setText(languageNames[which]);

                    }
                });

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the saved code differs from the snapshot, applyLanguage updates the
                        // app resources and recreate re-runs onCreate, which takes a new snapshot.
                        // A change dismissed without OK is applied only when
                        // MyApplication.onCreate next calls applyLanguage.
                        if (!initialLanguage.equals(prefs.getString("KEY_SELECTED_LANGUAGE", null))) {
                            ((MyApplication) getApplication()).applyLanguage();
                            MainActivity.this.recreate();

                        }
                    }
                });

                builder.show();
            }
        });
        findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        
        // Shown on every onCreate without overlay permission, including after a recreate from the
        // language dialog.
        if (!DisplayUtils.canDrawOverlay(this)) {
            showOverlayPermissionDialog();
        }
    }

    /**
     * Shows a dialog whose OK opens the overlay settings screen for this package. Where that screen cannot be resolved,
     * the app details screen is opened instead.
     */
    private void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_enable_permission));
        builder.setMessage(getString(R.string.overlay_permission));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // The request code 100 is not handled in onActivityResult.
                    startActivityForResult(intent, overlayRequestCode);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
                dialog.dismiss();

            }
        });
        // Cancel only closes the dialog; the lock box was already put back in the click handler.
        builder.setNegativeButton(getString(com.cmcm.adsdk.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns true below API 23, where permissions are granted at install. Otherwise it returns
     * false when any of the three is missing, after showing a dialog whose OK requests all three
     * together.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_enable_permission));
            builder.setMessage(getString(R.string.content_enable_permission));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
                    dialog.dismiss();
                }
            });

            builder.show();
            return false;
        }
        return true;
    }


    /**
     * Linear search of the stored code in languageCodes; a null or unmatched code gives 0. For
     * example, if the array held "en" then "fr" and "fr" were saved, the result is 1.
     */
    private int getSelectedLanguageIndex() {
        // Loaded here because onCreate calls this method before the dialog does.
        if (languageCodes == null) {
            languageCodes = getResources().getStringArray(R.array.language_code);
        }
        String currentLanguage = prefs.getString("KEY_SELECTED_LANGUAGE", null);
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(currentLanguage)) {
                return i;
            }
        }
        return 0;
    }

    private void openWallpaperPicker() {
        Intent intent = new Intent(MainActivity.this, WallpaperActivity.class);

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null-checked because showRateDialog and onDestroy clear the field.
        if (adController != null) {
            adController.a();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.b();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference; System.gc only suggests a collection to the runtime.
        adController = null;
        System.gc();
    }

    public void syncLockService() {
        if (prefs.getBoolean("check_box", false)) {
            startService(new Intent(this, MainService.class));
        } else {
            stopService(new Intent(this, MainService.class));
        }
    }

    private void showRateDialog() {
        // Calls b() and clears the field before the dialog appears, so onPause and onResume skip
        // it afterwards.
        if (adController != null) {
            adController.b();
            adController = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.rate_title));
        builder.setMessage(getString(R.string.rate_content));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent;
                    if (PackFlags.isAmazonBuild) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + getPackageName()));
                    } else if (PackFlags.isSamsungBuild) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) { // situation after honeycomb
                            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The store link is chosen per build as in the more-apps handler, here
                    // pointing at this app's own page.
                    startActivity(intent);

                    // Runs only after startActivity succeeds; an exception skips it and is
                    // swallowed.
                    com.d.a.a.a(MainActivity.this).b();
                } catch (Exception e) {

                }
                // Both buttons finish the activity, so answering the dialog always ends in
                // leaving; dismissing it with back keeps the screen open, since the dialog stays
                // cancelable.
                finish();

            }
        });
        builder.setNegativeButton(getString(com.cmcm.adsdk.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {

        // ask for a rating when the rate conditions are met, otherwise leave
        if (com.d.a.a.a(this)
                .a(DateUtils.DAY_IN_MILLIS)
                .a(1)
                .a(c.INCREMENTAL)
                .a())
            showRateDialog();
        else
            super.onBackPressed();
    }


}
