package app.promo;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAdLayout;

/**
 * Stand-in for the ad service of the start screen: no ad is ever loaded or shown. Banners and
 * native ads leave their container empty, and an interstitial goes straight to its listener.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    public interface OnAdFinishedListener {
        void onAdFinished();
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void showBanner(Activity activity, LinearLayout container) {
    }

    public void showNativeAd(Activity activity, FrameLayout placeholder, NativeAdLayout container) {
    }

    public void showInterstitial(Activity activity, OnAdFinishedListener listener) {
        listener.onAdFinished();
    }
}
