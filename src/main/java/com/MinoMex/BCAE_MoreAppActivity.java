/*
 * Promo landing screen that also loads ad configuration. initViews shows a loading dialog that
 * cannot be cancelled and posts a Volley request; on success the response listener copies ad unit
 * IDs into static fields, rebuilds the static apps list and fills a four-column grid, and on
 * success or failure the dialog is dismissed and setupAds runs. These static fields are shared
 * state other screens read, the exit screen taking its grid from apps. Tapping Start shows an
 * interstitial and opens the main screen once AdManager reports it finished; back goes to the exit
 * screen.
 */
package com.MinoMex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.promo.AdManager;
import app.promo.AppItem;
import app.promo.MoreAppsAdapter;
import com.QuaroTec.beauty.makeup.BCAE_Main_Activity;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.NativeAdLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BCAE_MoreAppActivity extends Activity {
    /**
     * These settings start empty (firstAdNetwork 0, googleVideoId null) and change only when a
     * config response is parsed.
     */
    public static String appnextId = "";
    public static int firstAdNetwork = 0;
    /**
     * Shared with the exit screen; each successful parse replaces its contents.
     */
    public static List<AppItem> apps = new ArrayList();
    public static String facebookBannerId = "";
    public static String facebookInterstitial1 = "";
    public static String facebookInterstitial2 = "";
    public static String facebookInterstitial3 = "";
    public static String facebookInterstitial4 = "";
    public static String facebookInterstitial5 = "";
    public static String facebookNativeId = "";
    public static String googleAppId = "";
    public static String googleBannerId = "";
    public static String googleInterstitial1 = "";
    public static String googleInterstitial2 = "";
    public static String googleInterstitial3 = "";
    public static String googleInterstitial4 = "";
    public static String googleInterstitial5 = "";
    public static String googleNativeId = "";
    public static String googleVideoId;
    /**
     * Endpoint the config request posts to, with no body.
     */
    public String apiUrl = "https://ads.example/AppAPI/get_ads_n_app.php?app_id=YOUR_APP_ID";
    public RecyclerView appsGrid;
    /**
     * Shown before the request starts and dismissed by whichever listener Volley calls.
     */
    public Dialog loadingDialog;
    public LinearLayout startLayout;

    /**
     * Handles a successful config response; Volley delivers it on the main thread, so views can be
     * touched here.
     */
    class ConfigResponseListener implements Response.Listener<JSONObject> {
        ConfigResponseListener() {
        }

        @Override
        public void onResponse(JSONObject config) {
            try {
                // Each get throws JSONException when its key is missing or mistyped, jumping to
                // the catch: fields assigned before that key are updated, later ones keep their
                // previous values.
                JSONObject adids = config.getJSONObject("AD");
                firstAdNetwork = adids.getInt("first_ad_network");
                googleAppId = adids.getString("google_appid");
                googleInterstitial1 = adids.getString("google_interstitial");
                googleInterstitial2 = adids.getString("google_interstitial2");
                googleInterstitial3 = adids.getString("google_interstitial3");
                googleInterstitial4 = adids.getString("google_interstitial4");
                googleInterstitial5 = adids.getString("google_interstitial5");
                googleBannerId = adids.getString("google_banner");
                googleVideoId = adids.getString("google_video");
                googleNativeId = adids.getString("google_native");
                facebookInterstitial1 = adids.getString("facebook_interstitial");
                facebookInterstitial2 = adids.getString("facebook_interstitial2");
                facebookInterstitial3 = adids.getString("facebook_interstitial3");
                facebookInterstitial4 = adids.getString("facebook_interstitial4");
                facebookInterstitial5 = adids.getString("facebook_interstitial5");
                facebookBannerId = adids.getString("facebook_banner");
                facebookNativeId = adids.getString("facebook_native");
                appnextId = adids.getString("appnext_id");
                JSONArray jsonArray = config.getJSONArray("APPS");
                // The list is cleared before the loop, so a bad entry midway leaves only the apps
                // parsed before it.
                BCAE_MoreAppActivity.apps.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    AppItem app = new AppItem();
                    app.setAppName(jsonObj.getString("app_name"));
                    app.setLogoLink(jsonObj.getString("logo_link"));
                    app.setAppLink(jsonObj.getString("app_link"));
                    BCAE_MoreAppActivity.apps.add(app);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("fetchfail", e.getMessage());
            }
            // The grid is built even after a parse failure, showing whatever apps holds at that
            // point.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(BCAE_MoreAppActivity.this, 4);
            BCAE_MoreAppActivity.this.appsGrid.setLayoutManager(layoutManager);
            RecyclerView.Adapter appsAdapter = new MoreAppsAdapter(BCAE_MoreAppActivity.this, BCAE_MoreAppActivity.apps);
            BCAE_MoreAppActivity.this.appsGrid.setAdapter(appsAdapter);
            BCAE_MoreAppActivity.this.loadingDialog.dismiss();
            // setupAds comes after parsing, so on success the ID fields are already set when
            // AdManager is initialised.
            BCAE_MoreAppActivity.this.setupAds();
        }
    }

    /**
     * Handles network and parse failures: the dialog is closed and ads still set up, but the grid
     * gets no layout manager or adapter.
     */
    class ConfigErrorListener implements Response.ErrorListener {
        ConfigErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            BCAE_MoreAppActivity.this.loadingDialog.dismiss();
            // Appending an empty string turns a null message into the text null, so Log.e always
            // gets a string.
            Log.e("Volley Fail : ", error.getMessage() + "");
            BCAE_MoreAppActivity.this.setupAds();
        }
    }

    /**
     * JSON request whose cache lifetimes are set here rather than taken only from server headers.
     */
    class CachedJsonRequest extends JsonObjectRequest {
        CachedJsonRequest(int method, String url, final JSONObject jsonRequest, Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {

            super(method, url, jsonRequest, listener, errorListener);
        }

        // Caches the response for 3 minutes before refreshing and 24 hours before expiring.
        @Override
        public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                // If parseCacheHeaders returns null, a new entry is made so the lifetimes below can still be
                // set.
                if (cacheEntry == null) {
                    cacheEntry = new Cache.Entry();
                }
                long now = System.currentTimeMillis();
                // Storing the body lets a cache hit be parsed again without the network.
                cacheEntry.data = response.data;
                // Both lifetimes are absolute times in milliseconds counted from parse time.
                cacheEntry.softTtl = 180000 + now;
                cacheEntry.ttl = now + 86400000;
                // Date and Last-Modified are applied only when present; otherwise the entry keeps
                // what parseCacheHeaders set, or defaults for a new entry.
                String headerValue = response.headers.get("Date");
                if (headerValue != null) {
                    cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                }
                headerValue = response.headers.get("Last-Modified");
                if (headerValue != null) {
                    cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                }
                cacheEntry.responseHeaders = response.headers;
                // The charset comes from the response headers. A charset failure and bad JSON both
                // come back through Response.error; neither is thrown.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                return Response.success(new JSONObject(jsonString), cacheEntry);
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        /**
         * Declares a JSON body, though fetchAdConfig sends none.
         */
        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }
    }

    /**
     * Runs after the interstitial; this screen is not finished, so it stays beneath the main
     * screen.
     */
    class OpenMainListener implements AdManager.OnAdFinishedListener {
        OpenMainListener() {
        }

        @Override
        public void onAdFinished() {
            Intent i = new Intent(BCAE_MoreAppActivity.this, BCAE_Main_Activity.class);
            BCAE_MoreAppActivity.this.startActivity(i);
        }
    }

    /**
     * Builds a new request queue on each call and posts with a null body; only initViews calls it,
     * once per onCreate.
     */
    public final void fetchAdConfig() {
        CachedJsonRequest jsObjRequest = new CachedJsonRequest(Request.Method.POST, this.apiUrl, null, new ConfigResponseListener(), new ConfigErrorListener());
        Volley.newRequestQueue(this).add(jsObjRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hh_activity_more_app);
        initViews();
    }

    /**
     * Views and the dialog are assigned before fetchAdConfig because both listeners use
     * loadingDialog and the response listener uses appsGrid.
     */
    @SuppressLint("ResourceType")
    public final void initViews() {
        this.startLayout = (LinearLayout) findViewById(R.id.llStart);
        this.appsGrid = (RecyclerView) findViewById(R.id.grid_More_Apps);
        this.loadingDialog = new Dialog(this);
        this.loadingDialog.setContentView(R.layout.dialog_loading);
        // Only the listeners can close the dialog; back presses cannot.
        this.loadingDialog.setCancelable(false);
        // A transparent window background leaves only the dialog layout visible.
        this.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.loadingDialog.show();
        fetchAdConfig();
        this.startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main screen opens only through OpenMainListener, once AdManager calls it
                // back.
                AdManager.getInstance().showInterstitial(BCAE_MoreAppActivity.this, new OpenMainListener());
            }
        });
    }

    /**
     * Called once per request outcome, from either listener; init precedes the banner and native
     * ad calls.
     */
    public final void setupAds() {
        AdManager.getInstance().init(this);
        AdManager.getInstance().showBanner(this, (LinearLayout) findViewById(R.id.banner_container));
        AdManager.getInstance().showNativeAd(this, (FrameLayout) findViewById(R.id.fl_adplaceholder2), (NativeAdLayout) findViewById(R.id.native_ad_container));
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit screen and closes this one.
        startActivity(new Intent(this, BCAE_ExitActivity.class));
        finish();
    }
}
