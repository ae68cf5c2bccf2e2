package com.ads;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAdLayout;

/**
 * Stand-in for the ad service of the photo screens: no ad is ever loaded or shown. Banners and
 * native ads leave their container empty, and an interstitial goes straight to its callback.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    public interface AdCallback {
        void onAdClosed();
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void showBannerAd(Activity activity, LinearLayout container) {
    }

    public void loadInterstitialAd(Activity activity) {
    }

    public void showInterstitialAd(Activity activity, AdCallback callback) {
        callback.onAdClosed();
    }

    public void showNativeAd(Activity activity, FrameLayout placeholder, NativeAdLayout container) {
    }
}
