/*
 * Drives the main screen's controls on a launched AndroidLauncher: a load that fails and is
 * retried, the first-launch tutorial and its taps, and the floating menu's rate and share items.
 * Each test polls with GlThread.runUntil for the view state it expects. Scene state is read from
 * GdxGame by reflection through MainScreenTest.field.
 */
package com.cat.weather.smart.forecast;

import static com.cat.weather.smart.forecast.MainScreenTest.city;
import static com.cat.weather.smart.forecast.MainScreenTest.field;
import static com.cat.weather.smart.forecast.MainScreenTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cat.weather.smart.forecast.utils.PreferencesManager;
import com.weather.catforecast.standin.Device;
import com.weather.catforecast.standin.GlThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's controls: retry after a failed load, the first-launch tutorial, the floating menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenControlsTest {

    @Before
    public void currentLocationMode() {
        // Every launch here takes the current-location path, so a location fix is what starts each
        // load.
        PreferencesManager.SetIsCurrentLocation(true, RuntimeEnvironment.getApplication());
    }

    @Test
    public void failedLoadShowsRetryAndRetryReloadsTheCoordinates() throws Exception {
        // Points weather requests at a local port where nothing is expected to answer. The load
        // after the Tokyo fix therefore fails, the splash goes and the retry layout appears.
        System.setProperty("weather.server", "http://127.0.0.1:1");
        AndroidLauncher launcher = Device.launch().get();
        Device.fix(launcher, 35.68, 139.69);
        View retry = launcher.findViewById(R.id.retry_layout);
        assertTrue(GlThread.runUntil(launcher, () -> retry.getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, launcher.findViewById(R.id.splashLayout).getVisibility());

        // Once weather is served again, retry reloads the coordinates of the earlier fix without
        // waiting for a new one, so Tokyo arrives.
        Device.serveWeather();
        launcher.findViewById(R.id.retry_button).performClick();
        assertTrue(GlThread.runUntil(launcher, () -> retry.getVisibility() == View.GONE, 20000));
        assertEquals("Tokyo", city(launcher));
        assertEquals("Asia/Tokyo", field(field(field(launcher, "gdxGame"), "timeline"), "timeZone"));
    }

    @Test
    public void tutorialTakesThreeTapsTapsTheCatAndIsNotShownAgain() throws Exception {
        // Set before the launch, which then shows the tutorial.
        PreferencesManager.SetIsFirstAppOpening(true, RuntimeEnvironment.getApplication());
        AndroidLauncher launcher = MainScreenTest.launchedInParis();
        View tutorial = launcher.findViewById(R.id.tutorial_layout);
        assertEquals(View.VISIBLE, tutorial.getVisibility());

        tutorial.performClick();
        tutorial.performClick();
        // The cat's state is read after the second tap, so only the third tap's effect is
        // compared.
        Object cat = field(field(launcher, "gdxGame"), "catSkeletonManager");
        int stateBefore = field(cat, "currentAnimationState");
        tutorial.performClick();
        assertTrue(stateBefore != (int) field(cat, "currentAnimationState"));
        // The tutorial hides after its last tap and clears the first-opening flag, so the second
        // launch below skips it.
        assertTrue(GlThread.runUntil(launcher, () -> tutorial.getVisibility() == View.GONE, 5000));
        assertFalse(PreferencesManager.IsFirstAppOpening(launcher));

        AndroidLauncher next = Device.launch().get();
        loaded(next);
        assertEquals(View.GONE, next.findViewById(R.id.tutorial_layout).getVisibility());
    }

    @Test
    public void floatingMenuRatesAndShares() throws Exception {
        AndroidLauncher launcher = MainScreenTest.launchedInParis();

        View button = launcher.findViewById(R.id.activity_main_rfab);
        assertEquals(View.VISIBLE, button.getVisibility());
        ViewGroup layout = launcher.findViewById(R.id.activity_main_rfal);
        // The expanded menu is the layout's last child.
        ViewGroup menu = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        icon(menu, 0).performClick();
        Intent rate = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is the store URL followed by the package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.cat.weather.smart.forecast", rate.getDataString());
        // Picking an item also closes the menu, so it has to be opened again before sharing.
        assertEquals(View.GONE, menu.getVisibility());

        button.performClick();
        icon(menu, 1).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.cat.weather.smart.forecast"));
    }

    private static View icon(ViewGroup menu, int item) {
        // Each menu row ends with its clickable icon. Rows count from 0, with rate first and share
        // second.
        ViewGroup row = (ViewGroup) menu.getChildAt(item);
        return row.getChildAt(row.getChildCount() - 1);
    }
}
