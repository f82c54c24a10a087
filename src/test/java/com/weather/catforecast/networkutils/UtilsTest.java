/*
 * Calls Utils the way the app does, against a StandInServer started once for the class and made
 * known through the weather.server system property. A Recorder implements both listener interfaces
 * and keeps whatever each callback delivered, so tests read results straight after the call and
 * check null fields for callbacks that never came. The forecast test fetches the same forecast URL
 * a second time to compare the parsed entities with the raw JSON.
 */
package com.weather.catforecast.networkutils;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.weather.catforecast.GlobalUtils;
import com.weather.catforecast.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Utils as the app calls it, against the stand-in servers (system property weather.server). */
public class UtilsTest {

    /**
     * Shared by every test in the class: it is started before the first test and stopped after the
     * last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // "Cape Town" is what the default-location test expects back.
        server = new StandInServer(0, "Cape Town");
        System.setProperty("weather.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared first, so nothing built after this points at the stopped server.
        System.clearProperty("weather.server");
        server.stop();
    }

    @Test
    public void weatherByCoordinatesFollowsTheServersAnswer() throws Exception {
        Recorder listener = new Recorder();
        Utils.GetWeatherByGeoCoordinates(listener, "-33.87,151.21");
        // Same URL as the call above, parsed with libGDX's JsonReader for comparison.
        JsonValue answer = new JsonReader().parse(Utils.HttpGet(Utils.BuildForecastUrl("-33.87,151.21")));

        assertEquals("Australia/Sydney", listener.timeZone);
        // The current entry carries the fetch time in milliseconds, within a minute of now.
        assertEquals(System.currentTimeMillis(), listener.current.time, 60_000d);
        WeatherEntity hour = listener.hourly.get(1);
        // Entities hold times in milliseconds while the JSON holds seconds, so at matches on time
        // * 1000.
        JsonValue hourJson = at(answer.get("hourly"), hour.time);
        assertEquals(hourJson.getString("icon"), hour.icon);
        assertTemperature(hourJson.getFloat("temperature"), hour);
        WeatherEntity day = listener.daily.get(1);
        JsonValue dayJson = at(answer.get("daily"), day.time);
        assertEquals(dayJson.getLong("sunriseTime") * 1000, day.sunriseTime);
        // The daily temperature is the mean of the minimum and maximum, e.g. 50 and 70 give 60°F,
        // about 15.6°C.
        assertTemperature((dayJson.getFloat("temperatureMin") + dayJson.getFloat("temperatureMax")) / 2, day);
    }

    @Test
    public void englishLocalityIsTheNearestCity() throws Exception {
        assertEquals("Paris", Utils.GetEnglishLocaleLocation("48.7,2.6"));
    }

    @Test
    public void suggestionsForAPrefixOnlyWhenThereAreAny() {
        Recorder listener = new Recorder();
        Utils.GetSuggestions("lon", listener);
        assertEquals(List.of("London, England, United Kingdom", "Longyearbyen, Svalbard, Norway"), listener.suggestions);

        Recorder none = new Recorder();
        Utils.GetSuggestions("qx", none);
        // With no match, suggestions stays null: the listener is never handed a list.
        assertNull(none.suggestions);
    }

    @Test
    public void defaultLocationIsTheServersCity() {
        Recorder listener = new Recorder();
        // Returns the coordinates as "lat,lon" and also reports the city to the listener, with
        // first launch true.
        assertEquals("-33.9249,18.4241", Utils.GetDefaultCoordinates(listener));
        assertEquals("Cape Town, WC, South Africa at -33.9249,18.4241 first launch true", listener.defaultLocation);
    }

    @Test
    public void weatherByCityAndUnknownCity() {
        Recorder listener = new Recorder();
        Utils.GetWeatherByCity("Buenos Aires", "Argentina", listener);
        assertEquals("America/Argentina/Buenos_Aires", listener.timeZone);

        Recorder unknown = new Recorder();
        Utils.GetWeatherByCity("Atlantis", "Japan", unknown);
        assertNotNull(unknown.failure);
        // An unknown city reports a failure and never delivers weather.
        assertNull(unknown.timeZone);
    }

    @Test
    public void failingServerReportsTheCoordinates() {
        Recorder listener = new Recorder();
        // Latitude 95 is outside -90 to 90; the listener gets the failure together with the same
        // coordinate string.
        Utils.GetWeatherByGeoCoordinates(listener, "95.0,10.0");
        assertNotNull(listener.failure);
        assertEquals("95.0,10.0", listener.failedLatLon);
    }

    /** Fahrenheit from the server, Celsius from it; getTemperature drops the fraction. */
    private static void assertTemperature(float fahrenheit, WeatherEntity entity) {
        // Units are global state, and this helper leaves them set to American units for whatever
        // runs next.
        GlobalUtils.SetUnits(GlobalUtils.EUROPEAN_UNITS);
        assertEquals((fahrenheit - 32) * 5 / 9, entity.getTemperature(), 1);
        GlobalUtils.SetUnits(GlobalUtils.AMERICAN_UNITS);
        assertEquals(fahrenheit, entity.getTemperature(), 1);
    }

    private static JsonValue at(JsonValue list, long millis) {
        // Walks the data children as a linked list and fails the test when no entry has that time.
        for (JsonValue entry = list.get("data").child; entry != null; entry = entry.next) {
            if (entry.getLong("time") * 1000 == millis) return entry;
        }
        throw new AssertionError("the server's answer has no entry at " + millis);
    }

    /**
     * Every field stays null until its callback runs, which is what the failure and no-match tests
     * rely on.
     */
    private static class Recorder implements WeatherListener, CitySeggestionListener {
        String timeZone, defaultLocation, failedLatLon;
        WeatherEntity current;
        ArrayList<WeatherEntity> hourly, daily;
        ArrayList<String> suggestions;
        Throwable failure;

        @Override
        public void onWeatherLoaded(String timeZone, WeatherEntity current, ArrayList<WeatherEntity> hourly, ArrayList<WeatherEntity> daily) {
            this.timeZone = timeZone;
            this.current = current;
            this.hourly = hourly;
            this.daily = daily;
        }

        @Override
        public void onLoadingFailed(Throwable throwable, String latLon) {
            failure = throwable;
            failedLatLon = latLon;
        }

        @Override
        public void onDefaultLocationDetected(String city, String lat, String lon, boolean isFirstLaunch) {
            // The default location is flattened into one string so a single assert covers all four
            // arguments.
            defaultLocation = city + " at " + lat + "," + lon + " first launch " + isFirstLaunch;
        }

        @Override
        public void onReceived(ArrayList<String> suggestions) {
            this.suggestions = suggestions;
        }
    }
}
