/*
 * Checks what a launch puts on the main screen: the city name, the daily and hourly forecasts
 * handed to the libGDX scene, its timeline's time zone and the values written for the home-screen
 * widget. It covers current-location, home-city, no-fix and location-off launches. Its static
 * helpers launch in Paris, save Tokyo as home, wait for the splash to go, read the city label and
 * read private fields by reflection. LocationsTest, MainScreenControlsTest and SceneTest build on
 * them.
 */
package com.cat.weather.smart.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cat.weather.smart.forecast.sqlite.HistoryEntity;
import com.cat.weather.smart.forecast.utils.PreferencesManager;
import com.weather.catforecast.GdxGame;
import com.weather.catforecast.networkutils.WeatherEntity;
import com.weather.catforecast.standin.Device;
import com.weather.catforecast.standin.GlThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

/** The main screen as a user launches it: the city, the scene fed with its forecast, the widget values. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void serveWeather() throws Exception {
        // Every launch in this class needs weather to be served before it starts.
        Device.serveWeather();
    }

    @Test
    public void currentLocationLaunchShowsTheGeocodedCityAndItsForecast() throws Exception {
        // The widget takes the stored current-location name, which the geocoding thread may store
        // only after the weather has arrived: the device was in Paris last time too.
        PreferencesManager.SetCurrentLocationValue("Paris", RuntimeEnvironment.getApplication());
        AndroidLauncher launcher = launchedInParis();

        assertEquals("Paris", city(launcher));
        GdxGame game = field(launcher, "gdxGame");
        // One daily entity per week tab, and the last one is filled too.
        WeatherEntity[] week = game.getDailyWeatherEntities();
        assertEquals(AndroidLauncher.WEEK_DAY_COUNT, week.length);
        assertNotNull(week[AndroidLauncher.WEEK_DAY_COUNT - 1]);
        Object timeline = field(game, "timeline");
        assertEquals("Europe/Paris", field(timeline, "timeZone"));
        assertEquals(48, ((WeatherEntity[]) field(timeline, "weatherEntities")).length);

        // The widget reads its own preferences file; the icon stored there is the first hourly
        // entity's.
        SharedPreferences widget = launcher.getSharedPreferences("WEATHER_PREF", Context.MODE_PRIVATE);
        assertEquals("Paris", widget.getString("city_name", null));
        assertEquals(((WeatherEntity[]) field(timeline, "weatherEntities"))[0].icon, widget.getString("ICON_NAME", null));
        assertTrue("the location updates stop after the fix",
                shadowOf(launcher.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void homeLocationLaunchShowsItsNameAndWeather() throws Exception {
        homeInTokyo();
        PreferencesManager.SetIsCurrentLocation(false, RuntimeEnvironment.getApplication());
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // west of Tokyo
        try {
            AndroidLauncher launcher = Device.launch().get();
            loaded(launcher);

            assertEquals("Tokyo", city(launcher));
            GdxGame game = field(launcher, "gdxGame");
            assertEquals("Asia/Tokyo", field(field(game, "timeline"), "timeZone"));
            // The first week tab is Tokyo's today.
            ZoneId tokyo = ZoneId.of("Asia/Tokyo");
            LocalDate today = LocalDate.now(tokyo);
            // At 20:00 UTC, for example, Tokyo is already at 05:00 the next day, so a first day
            // taken in the device's zone would be one behind Tokyo's today.
            assertEquals(today, Instant.ofEpochMilli(game.getDailyWeatherEntities()[0].time).atZone(tokyo).toLocalDate());
            // The first tab's label ends with that day of the month.
            assertTrue(((String[]) field(field(game, "tabWidget"), "weekDays"))[0].endsWith(" " + today.getDayOfMonth()));
        } finally {
            // Restoring the zone keeps the tests that follow on the device's own zone.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void withoutAFixTheDefaultLocationsWeatherLoads() throws Exception {
        // Current-location mode with no fix at all falls back to the default location, New York.
        PreferencesManager.SetIsCurrentLocation(true, RuntimeEnvironment.getApplication());
        AndroidLauncher launcher = Device.launch().get();
        loaded(launcher);

        assertEquals("New York, NY, United States", city(launcher));
        assertEquals("America/New_York", field(field(field(launcher, "gdxGame"), "timeline"), "timeZone"));
    }

    @Test
    public void withLocationOffTheSettingsOpenAndDecliningThemLoadsTheDefaultLocation() throws Exception {
        PreferencesManager.SetIsCurrentLocation(true, RuntimeEnvironment.getApplication());
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With both providers off, the launch sends the user to the location settings instead of
        // waiting for a fix.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AndroidLauncher launcher = Device.launch().get();

        ShadowActivity.IntentForResult settings = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The launch wants weather, so the request code is REQUEST_CHECK_SETTINGS and not the one
        // that skips the update.
        assertEquals(AndroidLauncher.REQUEST_CHECK_SETTINGS, settings.requestCode);
        // Coming back with the settings cancelled and the providers still off loads the default
        // location.
        shadowOf(launcher).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        loaded(launcher);
        assertEquals("New York, NY, United States", city(launcher));
    }

    /** Launched in current-location mode with a fix in Paris, until the weather has reached the scene. */
    static AndroidLauncher launchedInParis() throws Exception {
        // Serving weather here too lets other test classes call this without a setup of their own.
        Device.serveWeather();
        PreferencesManager.SetIsCurrentLocation(true, RuntimeEnvironment.getApplication());
        AndroidLauncher launcher = Device.launch().get();
        // The fix starts the load, and loaded waits for the splash to go.
        Device.fix(launcher, 48.87, 2.33);
        loaded(launcher);
        return launcher;
    }

    static void homeInTokyo() {
        HistoryEntity home = new HistoryEntity();
        home.city = "Tokyo";
        home.lat = "35.68";
        home.lon = "139.69";
        // Stores the name and coordinates; GetHomeCoordinates later reads them back as lat,lon.
        PreferencesManager.SaveHomeCoordinates(home, RuntimeEnvironment.getApplication());
    }

    static void loaded(AndroidLauncher launcher) throws InterruptedException {
        // Fails with this message if the splash is still visible when the timeout runs out.
        assertTrue("the splash never went", GlThread.runUntil(launcher,
                () -> launcher.findViewById(R.id.splashLayout).getVisibility() == View.GONE, 20000));
    }

    static String city(AndroidLauncher launcher) {
        return ((TextView) launcher.findViewById(R.id.cityView)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the owner's own class, not inherited
        // ones. The unchecked cast lets callers assign the value to any type, and a wrong type
        // fails with ClassCastException at the assignment.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
