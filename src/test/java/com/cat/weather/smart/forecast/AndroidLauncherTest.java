/*
 * Launches AndroidLauncher through the full Robolectric lifecycle and checks its first screen: the
 * city view is a TextView, the splash is still showing, and both the settings button and the
 * search area start an activity. Robolectric records started intents without running them, so the
 * test reads the recorded intent after each click.
 */
package com.cat.weather.smart.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.cat.weather.smart.forecast.activity.LocationActivity;
import com.cat.weather.smart.forecast.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void launcherStartsWithItsMainLayoutAndOpensSettingsAndLocations() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before findViewById.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        assertTrue(launcher.findViewById(R.id.cityView) instanceof TextView);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.splashLayout).getVisibility());

        launcher.findViewById(R.id.settingsButton).performClick();
        // getNextStartedActivity consumes the recorded intent, so the next check sees only the
        // search click's intent.
        assertEquals(SettingsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.search_layout).performClick();
        assertEquals(LocationActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
