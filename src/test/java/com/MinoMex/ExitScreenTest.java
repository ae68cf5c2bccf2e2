/*
 * Robolectric test of the exit and rate screens' navigation. It seeds the shared static app list
 * of BCAE_MoreAppActivity with one item and checks that the exit screen's grid opens that item's
 * link. It then checks that the exit screen's buttons and back key start the planned next screen
 * and finish it, and that the rate screen opens the store page for its own package and finishes on
 * exit.
 */
package com.MinoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.promo.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {

    /**
     * Class name of the next activity the given one started; it throws if none was started.
     */
    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void exitButtonsAndRateScreenGoWherePlanned() {
        AppItem item = new AppItem();
        item.setAppName("App 1");
        item.setLogoLink("http://127.0.0.1:1/logo1.png");
        item.setAppLink("https://play.example/app1");
        // apps is static and shared between tests, so it is emptied before the single item is
        // added.
        BCAE_MoreAppActivity.apps.clear();
        BCAE_MoreAppActivity.apps.add(item);

        BCAE_ExitActivity exit = Robolectric.setupActivity(BCAE_ExitActivity.class);
        // Runs pending main-looper work so the grid holds its one child before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exit.moreAppsGrid.getChildCount());
        exit.moreAppsGrid.getChildAt(0).performClick();
        Intent open = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.example/app1", open.getDataString());

        exit.noButton.performClick();
        assertEquals(BCAE_MoreAppActivity.class.getName(), next(exit));
        assertTrue(exit.isFinishing());
        // A fresh activity for each button, since the previous one is already finishing.
        exit = Robolectric.setupActivity(BCAE_ExitActivity.class);
        exit.yesButton.performClick();
        assertEquals(BCAE_RateActivity.class.getName(), next(exit));
        assertTrue(exit.isFinishing());
        exit = Robolectric.setupActivity(BCAE_ExitActivity.class);
        exit.onBackPressed();
        assertEquals(BCAE_RateActivity.class.getName(), next(exit));

        BCAE_RateActivity rate = Robolectric.setupActivity(BCAE_RateActivity.class);
        rate.rateButton.performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + rate.getPackageName(), store.getDataString());
        rate.exitButton.performClick();
        assertTrue(rate.isFinishing());
    }
}
