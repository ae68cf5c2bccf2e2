package app.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAdLayout;

/**
 * Stand-in for the ad service: no ad is ever loaded or shown. Banners and native ads leave their
 * container empty, and an interstitial goes straight to its callback.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    public interface AdCallback {
        void onAdClosed();
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void loadAds(Context context) {
    }

    public void loadBanner(Activity activity, LinearLayout container) {
    }

    public void showBanner(Activity activity, LinearLayout container) {
    }

    public void loadNativeAd(Activity activity, FrameLayout placeholder, NativeAdLayout container) {
    }

    public void showAd(Activity activity, AdCallback callback) {
        callback.onAdClosed();
    }

    public void showInterstitial(Activity activity, AdCallback callback) {
        callback.onAdClosed();
    }
}
