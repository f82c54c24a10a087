/*
 * Checks the settings screen against the running app. One test opens settings from the launcher
 * and flips the temperature switch: the choice is saved in preferences, the two buttons swap
 * backgrounds and a weather entity from the game starts reporting the other unit. A second test
 * starts settings on its own and checks that share, rate and back start the expected intents or
 * finish the screen.
 */
package com.cat.weather.smart.forecast;

import static com.cat.weather.smart.forecast.MainScreenTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cat.weather.smart.forecast.activity.SettingsActivity;
import com.cat.weather.smart.forecast.utils.PreferencesManager;
import com.weather.catforecast.GdxGame;
import com.weather.catforecast.networkutils.WeatherEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: the °F/°C switch, share, rate and back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void unitSwitchIsSavedShownAndUsedByTheScenesTemperatures() throws Exception {
        AndroidLauncher launcher = MainScreenTest.launchedInParis();
        // Reads the launcher's gdxGame field through MainScreenTest.field and keeps the first
        // daily entity, which is read again after each switch.
        WeatherEntity today = ((GdxGame) field(launcher, "gdxGame")).getDailyWeatherEntities()[0];

        // The click only records the intent; Robolectric does not launch it, so settings is built
        // from the next started intent, and setup runs create, start and resume.
        launcher.findViewById(R.id.settingsButton).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        View celsius = settings.findViewById(R.id.celciumTemperatureFormat);
        View fahrenheit = settings.findViewById(R.id.americanTemperatureFormat);

        celsius.performClick();
        // GetUnits reports 1 for Celsius and 0 for Fahrenheit, as these two asserts pin down.
        assertEquals(1, PreferencesManager.GetUnits(settings));
        assertEquals(R.drawable.active_plane_set, shadowOf(celsius.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.swith_passive, shadowOf(fahrenheit.getBackground()).getCreatedFromResId());
        // Read while Celsius is active, so the same entity can be compared after the switch.
        int inCelsius = today.getTemperature();

        fahrenheit.performClick();
        assertEquals(0, PreferencesManager.GetUnits(settings));
        assertEquals(R.drawable.active_plane_set, shadowOf(fahrenheit.getBackground()).getCreatedFromResId());
        // The entity follows the saved unit without being reloaded; 10°C gives 10 * 9 / 5 + 32 =
        // 50°F, and the delta of 2 absorbs the fraction that getTemperature drops.
        assertEquals(inCelsius * 9 / 5f + 32, today.getTemperature(), 2);
    }

    @Test
    public void shareRateAndBack() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.shareLayout).performClick();
        // Share wraps an ACTION_SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        settings.findViewById(R.id.rateLayout).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.cat.weather.smart.forecast",
                shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.backIcon).performClick();
        // Back finishes the activity rather than starting another one.
        assertTrue(settings.isFinishing());
    }
}
