package com.dravibex.util.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.appodeal.ads.InterstitialCallbacks;

/**
 * Ad stand-in: the app ships without an ad service. No interstitial is ever ready, showing one
 * reports it closed at once, and the banner calls leave the ad container empty.
 */
public class AdBannerHelper {

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial(Activity activity, InterstitialCallbacks callbacks) {
        callbacks.onInterstitialClosed();
    }

    public static void loadBanner(Activity activity, int adParentId) {
    }

    public static void loadBannerInto(Activity activity, RelativeLayout adParent) {
    }

    public static void showBanner(Activity activity, RelativeLayout adParent) {
    }
}
