/*
 * Robolectric tests for the startup fetch of BCAE_MoreAppActivity. Each test points apiUrl at a
 * config URL, starts the screen and waits until its loading dialog closes, then checks the static
 * ad ids and the app grid. serve runs a JDK HttpServer on a free local port that records the
 * request method and returns a fixed body, and tearDown stops it. The tests cover a full config, a
 * failed or non-JSON fetch, and a config whose AD object lacks keys.
 */
package com.MinoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuaroTec.beauty.makeup.BCAE_Main_Activity;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * Set by serve and stopped in tearDown; it stays null in a test that never serves.
     */
    private HttpServer server;
    /**
     * Method of the last request to /config, written from the server's handler thread.
     */
    private String method;

    @Before
    public void setUp() {
        // The app list is static and outlives each activity, so it is emptied before every test.
        BCAE_MoreAppActivity.apps.clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves body at /config on 127.0.0.1 and returns the config url. */
    private String serve(final String body) throws Exception {
        // Port 0 lets the system pick a free port, which serve reads back from the address to
        // build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            method = exchange.getRequestMethod();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length is the byte count of the UTF-8 body, not its character count, so the
            // header matches what is written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    /** Starts the screen with its config at url and waits until the fetch has ended. */
    private static BCAE_MoreAppActivity start(String url) throws Exception {
        ActivityController<BCAE_MoreAppActivity> controller = Robolectric.buildActivity(BCAE_MoreAppActivity.class);
        // The URL is set on the built activity before setup runs onCreate, so the first fetch
        // already uses it.
        controller.get().apiUrl = url;
        BCAE_MoreAppActivity activity = controller.setup().get();
        // Polls up to 1000 times, idling the main looper and sleeping 10 ms each time, so results
        // posted to the main thread get delivered and the wait is capped near ten seconds.
        for (int i = 0; i < 1000 && activity.loadingDialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(activity.loadingDialog.isShowing());
        // One more idle runs anything posted alongside the dismissal before the caller checks the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * JSON for one app; e.g. app(2, host) has app_name "App 2" and logo host/logo2.png.
     */
    private static String app(int n, String host) {
        return "{\"app_name\":\"App " + n + "\",\"logo_link\":\"" + host + "/logo" + n + ".png\","
                + "\"app_link\":\"https://play.example/app" + n + "\"}";
    }

    @Test
    public void servedConfigStoresIdsAndShowsAppsThenStartAndBackNavigate() throws Exception {
        // Builds the AD object with first_ad_network 2 and each listed key set to "id-" plus its
        // own name, so every stored id can be matched to its key.
        StringBuilder ad = new StringBuilder("{\"first_ad_network\":2");
        for (String key : new String[] {"google_appid", "google_interstitial", "google_interstitial2",
                "google_interstitial3", "google_interstitial4", "google_interstitial5", "google_banner",
                "google_video", "google_native", "facebook_interstitial", "facebook_interstitial2",
                "facebook_interstitial3", "facebook_interstitial4", "facebook_interstitial5",
                "facebook_banner", "facebook_native", "appnext_id"}) {
            ad.append(",\"").append(key).append("\":\"id-").append(key).append('"');
        }
        String host = "http://127.0.0.1:1";
        String url = serve("{\"AD\":" + ad + "},\"APPS\":[" + app(1, host) + "," + app(2, host) + "]}");
        BCAE_MoreAppActivity activity = start(url);

        // The screen fetches its config with a POST.
        assertEquals("POST", method);
        assertEquals(2, BCAE_MoreAppActivity.firstAdNetwork);
        assertEquals("id-google_banner", BCAE_MoreAppActivity.googleBannerId);
        assertEquals("id-facebook_native", BCAE_MoreAppActivity.facebookNativeId);
        assertEquals("id-appnext_id", BCAE_MoreAppActivity.appnextId);
        // Both served apps reach the adapter and are laid out as children of the grid.
        assertEquals(2, activity.appsGrid.getAdapter().getItemCount());
        assertEquals(2, activity.appsGrid.getChildCount());
        assertEquals("App 2", ((TextView) activity.appsGrid.getChildAt(1).findViewById(R.id.txtAppName)).getText().toString());

        activity.startLayout.performClick();
        assertEquals(BCAE_Main_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(BCAE_ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back starts the exit screen and finishes this one.
        assertTrue(activity.isFinishing());
        // A second visit shows the served apps once.
        assertEquals(2, start(url).appsGrid.getAdapter().getItemCount());
    }

    @Test
    public void failedFetchStillDismissesDialogAndSetsUpEmptyAds() throws Exception {
        int closedPort;
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // fetch fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // No server, and a body that is not JSON: both reach the error listener.
        for (String url : new String[] {"http://127.0.0.1:" + closedPort + "/config", serve("<html>busy</html>")}) {
            BCAE_MoreAppActivity activity = start(url);
            // Neither failure sets an adapter, fills the app list or adds a banner view.
            assertNull(activity.appsGrid.getAdapter());
            assertTrue(BCAE_MoreAppActivity.apps.isEmpty());
            assertEquals(0, ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildCount());
        }
    }

    @Test
    public void missingAdKeyKeepsEarlierIdsAndAddsNoApps() throws Exception {
        // Resets the static id so the check below sees the value from this config, not one left by
        // another test.
        BCAE_MoreAppActivity.googleAppId = "";
        String url = serve("{\"AD\":{\"first_ad_network\":1,\"google_appid\":\"gid\"},\"APPS\":[" + app(1, "http://127.0.0.1:1") + "]}");
        BCAE_MoreAppActivity activity = start(url);
        assertEquals("gid", BCAE_MoreAppActivity.googleAppId);
        // With keys missing from AD, the served app is not added: the adapter exists but is empty.
        assertEquals(0, activity.appsGrid.getAdapter().getItemCount());
    }
}
