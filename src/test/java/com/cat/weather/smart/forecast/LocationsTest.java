/*
 * Exercises LocationActivity on top of a launched main screen. Each test starts in
 * current-location mode with a Paris fix and Tokyo saved as home. It opens the locations screen
 * from the launcher's recorded intent and acts on it, then polls the launcher with loads until the
 * main screen shows the chosen city and the scene's timeline has that city's time zone at its
 * first hour. Saved cities go through SqliteDbController and settings through PreferencesManager,
 * which both screens use, so values written on one side are read back from the other.
 */
package com.cat.weather.smart.forecast;

import static com.cat.weather.smart.forecast.MainScreenTest.city;
import static com.cat.weather.smart.forecast.MainScreenTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cat.weather.smart.forecast.activity.LocationActivity;
import com.cat.weather.smart.forecast.sqlite.HistoryEntity;
import com.cat.weather.smart.forecast.sqlite.SqliteDbController;
import com.cat.weather.smart.forecast.utils.PreferencesManager;
import com.weather.catforecast.networkutils.WeatherEntity;
import com.weather.catforecast.standin.GlThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** The locations screen: saved cities, the current-location row and toggle, search, the city menu. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    /**
     * Set again before each test by mainScreenInParis; every helper here needs it.
     */
    private AndroidLauncher launcher;

    @Before
    public void mainScreenInParis() throws Exception {
        // Home is saved before the launch, so the toggle test has Tokyo to fall back to while the
        // screen shows Paris.
        MainScreenTest.homeInTokyo();
        launcher = MainScreenTest.launchedInParis();
    }

    @Test
    public void tappingASavedCityLoadsAndMarksItAndTheCurrentLocationRowReloadsIt() throws Exception {
        // Init opens the database with the launcher as context before any history is written.
        SqliteDbController.Init(launcher);
        SqliteDbController.AddHistory("London", "51.51", "-0.13");
        LocationActivity locations = openLocations();
        ListView list = locations.findViewById(R.id.locationsList);
        assertEquals("London", ((HistoryEntity) list.getAdapter().getItem(0)).city);

        // Clicking the row's own view picks the city; getting the row again afterwards shows the
        // shade_plane background that marks the selection.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(R.drawable.shade_plane, shadowOf(((ImageView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.bg_view)).getDrawable()).getCreatedFromResId());
        assertTrue(loads(launcher, "London", "Europe/London"));
        assertTrue(locations.isFinishing());

        // A fresh locations screen is needed because the first one is finishing; its
        // current-location row brings back the fixed city, Paris.
        openLocations().findViewById(R.id.currentLocationLayout).performClick();
        assertTrue(loads(launcher, "Paris", "Europe/Paris"));
    }

    @Test
    public void threeLettersSuggestAndTheChosenCityLoadsAndIsSaved() throws Exception {
        AutoCompleteTextView search = openLocations().findViewById(R.id.searchView);
        // Three letters are enough for suggestions; the popup shows only once the filter has run
        // and published, which runUntil waits for.
        search.setText("Syd");
        assertTrue(GlThread.runUntil(launcher, search::isPopupShowing, 10000));
        assertEquals("Sydney, New South Wales, Australia", search.getAdapter().getItem(0));

        search.setListSelection(0);
        // performCompletion takes the selected suggestion, as a tap on it would.
        search.performCompletion();
        assertTrue(loads(launcher, "Sydney, New South Wales, Australia", "Australia/Sydney"));
        // Only one city is saved in this test, so the first entry is the one just chosen.
        assertEquals("Sydney, New South Wales, Australia", SqliteDbController.GetCities().get(0).city);
    }

    @Test
    public void aFilterPassOfTheSuggestionsLeavesTheResultsOfTheOneBefore() throws Exception {
        AutoCompleteTextView search = openLocations().findViewById(R.id.searchView);
        search.setText("Lon");
        assertTrue(GlThread.runUntil(launcher, search::isPopupShowing, 10000));
        // On a device a pass runs on the filter's thread while the one before waits to be published.
        Filter filter = ((Filterable) search.getAdapter()).getFilter();
        // performFiltering is protected, so it is reached by reflection and run twice in a row on
        // this thread.
        Method pass = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        pass.setAccessible(true);
        Object first = pass.invoke(filter, "lond");
        pass.invoke(filter, "longy");
        // values is the FilterResults field that holds what the pass found.
        Field values = first.getClass().getDeclaredField("values");
        values.setAccessible(true);
        assertEquals(List.of("London, England, United Kingdom"), values.get(first));
    }

    @Test
    public void searchActionGeocodesTheTypedTextButNotTwoLetters() throws Exception {
        AutoCompleteTextView search = openLocations().findViewById(R.id.searchView);
        // Two letters are below the suggestion threshold, and the search action must not geocode
        // them either.
        search.setText("Sy");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The condition never holds, so this only runs the launcher's loop for the whole timeout,
        // giving a wrongly started load time to show.
        GlThread.runUntil(launcher, () -> false, 1000);
        assertNull(search.getAdapter());
        assertEquals("Paris", city(launcher));

        search = openLocations().findViewById(R.id.searchView);
        search.setText("Moscow");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(loads(launcher, "Moscow", "Europe/Moscow"));
        // The saved name is the geocoded one and may hold more than the typed word, so only its
        // start is checked.
        assertTrue(SqliteDbController.GetCities().get(0).city.startsWith("Moscow"));
    }

    @Test
    public void toggleTurnsCurrentLocationModeOffAndOn() throws Exception {
        LocationActivity locations = openLocations();
        ToggleButton toggle = locations.findViewById(R.id.toggleButton);
        // Checked because the test started in current-location mode.
        assertTrue(toggle.isChecked());

        // Switching off stores the mode and falls back to the home city, both in the label and in
        // the weather that loads.
        toggle.performClick();
        assertFalse(PreferencesManager.IsCurrentLocation(launcher));
        assertEquals("Tokyo", ((TextView) locations.findViewById(R.id.currentLocationLabel)).getText().toString());
        assertTrue(loads(launcher, "Tokyo", "Asia/Tokyo"));

        // Switching on again reloads the fixed location instead of keeping Tokyo.
        toggle.performClick();
        assertTrue(PreferencesManager.IsCurrentLocation(launcher));
        assertTrue(loads(launcher, "Paris", "Europe/Paris"));
        assertEquals("Paris", ((TextView) locations.findViewById(R.id.currentLocationLabel)).getText().toString());
    }

    @Test
    public void savedCityMenuSetsHomeAndRemoves() throws Exception {
        SqliteDbController.Init(launcher);
        SqliteDbController.AddHistory("Cairo", "30.04", "31.24");
        SqliteDbController.AddHistory("Lima", "-12.05", "-77.04");
        // The list shows the newest city first, so Lima is row 0 and Cairo row 1.
        LocationActivity locations = openLocations();
        ListView list = locations.findViewById(R.id.locationsList);

        // Setting a home stores its name and its coordinates as lat,lon, shows the name in the
        // current-location label and turns current-location mode off.
        cityMenu(list, 1).findViewById(R.id.setAsHome).performClick();
        assertEquals("Cairo", PreferencesManager.GetHomeName(locations));
        assertEquals("30.04,31.24", PreferencesManager.GetHomeCoordinates(locations));
        assertEquals("Cairo", ((TextView) locations.findViewById(R.id.currentLocationLabel)).getText().toString());
        assertFalse(((ToggleButton) locations.findViewById(R.id.toggleButton)).isChecked());

        // Removing Lima deletes it from the database and refreshes the list, which leaves Cairo at
        // the top.
        cityMenu(list, 0).findViewById(R.id.remove).performClick();
        for (HistoryEntity saved : SqliteDbController.GetCities()) assertFalse(saved.city.equals("Lima"));
        assertEquals("Cairo", ((HistoryEntity) list.getAdapter().getItem(0)).city);
    }

    private LocationActivity openLocations() {
        launcher.findViewById(R.id.search_layout).performClick();
        // The launcher's intent was only recorded, so the activity is built from it and taken
        // through setup to resume.
        return Robolectric.buildActivity(LocationActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static Dialog cityMenu(ListView list, int position) {
        // The row's deleteView opens the city menu as a dialog, which is then the latest one
        // shown.
        list.getAdapter().getView(position, null, list).findViewById(R.id.deleteView).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The main screen shows the city, and the scene's timeline holds its forecast from the live hour. */
    static boolean loads(AndroidLauncher launcher, String city, String timeZone) throws InterruptedException {
        return GlThread.runUntil(launcher, () -> {
            try {
                Object timeline = field(field(launcher, "gdxGame"), "timeline");
                // The timeline is read again on each poll, and currentEntity must be the very
                // first hourly entity object, not merely an equal one.
                return city.equals(city(launcher)) && timeZone.equals(field(timeline, "timeZone"))
                        && field(timeline, "currentEntity") == ((WeatherEntity[]) field(timeline, "weatherEntities"))[0];
            } catch (ReflectiveOperationException e) {
                // Turns a missing field into an assertion failure.
                throw new AssertionError(e);
            }
        }, 20000);
    }
}
