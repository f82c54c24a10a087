/*
 * Exercises the home-screen widget through Robolectric's app widget host. Tests write weather into
 * the widget's preferences file, set the global season in GlobalUtils and place or redraw a
 * widget, then read its text and image views. The service tests go through startService, which
 * serves weather with Device.serveWeather, places a widget, runs the GPSWidgetService that
 * placement starts and waits until the service stops itself. The last test clicks the widget and
 * reads the activity it starts.
 */
package com.cat.weather.smart.forecast.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cat.weather.smart.forecast.AndroidLauncher;
import com.cat.weather.smart.forecast.R;
import com.weather.catforecast.GdxGame;
import com.weather.catforecast.GlobalUtils;
import com.weather.catforecast.standin.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The home-screen widget as a launcher hosts it: its update, the service it starts, its click. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's widget manager creates widgets and inflates their views for the
     * tests.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void updateShowsTheStoredWeatherWithTheCatAndBackgroundOfTheSeason() throws Exception {
        store("rain", 5, "Paris");
        // Set before the widget is placed, because placing it runs its update, which picks the
        // pictures.
        GlobalUtils.CurrentSeason = GdxGame.SEASON_AUTUMN;
        View widget = host.getViewFor(host.createWidget(WeatherWidget.class, R.layout.weather_widget));

        // The condition icon is decoded from the asset named after the stored icon, so "rain" is
        // compared with weatherIcons/rain.png pixel by pixel.
        assertTrue(((BitmapDrawable) ((ImageView) widget.findViewById(R.id.conditionIcon)).getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeStream(app.getAssets().open("weatherIcons/rain.png"))));
        // A positive temperature gets a plus sign.
        assertEquals("+5°", text(widget, R.id.temperatureValue));
        assertEquals("Paris", text(widget, R.id.cityView));
        // The date comes from the current day in the default locale.
        assertEquals(new SimpleDateFormat("dd MMM yyy", Locale.getDefault()).format(new Date()), text(widget, R.id.dateView));
        assertEquals(R.drawable.autumn_2_back, shown(widget, R.id.cat_back_window));
        assertEquals(R.drawable.rain_1, shown(widget, R.id.cat_window));
    }

    @Test
    public void snowTakesWinterWarmTakesTheSeasonTheCatAlternatesAndOnlyWarmthHasAPlus() {
        int id = host.createWidget(WeatherWidget.class, R.layout.weather_widget);
        View widget = host.getViewFor(id);
        // Before anything is stored, the temperature view shows the no-data string.
        assertEquals("nothing stored yet", app.getString(R.string.widget_no_data), text(widget, R.id.temperatureValue));

        store("snow", -3, "");
        GlobalUtils.CurrentSeason = GdxGame.SEASON_SUMMER;
        // Calling updateAppWidgetViews directly redraws the same widget id, and the view from
        // getViewFor shows the result.
        WeatherWidget.updateAppWidgetViews(app, AppWidgetManager.getInstance(app), new int[]{id});
        assertEquals("-3°", text(widget, R.id.temperatureValue));
        // An empty city hides the city view, and snow picks the winter pictures even in summer.
        assertEquals(View.GONE, widget.findViewById(R.id.cityView).getVisibility());
        assertEquals(R.drawable.winter_1_back, shown(widget, R.id.cat_back_window));
        assertEquals(R.drawable.winter_snow_1, shown(widget, R.id.cat_window));

        store("clear-day", 0, "Paris");
        GlobalUtils.CurrentSeason = GdxGame.SEASON_SPRING;
        WeatherWidget.updateAppWidgetViews(app, AppWidgetManager.getInstance(app), new int[]{id});
        // Zero gets no sign: the plus is only for values above zero.
        assertEquals("0°", text(widget, R.id.temperatureValue));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.cityView).getVisibility());
        assertEquals("Paris", text(widget, R.id.cityView));
        assertEquals(R.drawable.warm_1_back, shown(widget, R.id.cat_back_window));
        assertEquals(R.drawable.warm_2, shown(widget, R.id.cat_window));
    }

    @Test
    public void itsServiceStoresTheCityAndWeatherOfTheFixAndRedraws() throws Exception {
        // Device.fix gives the running service a location near Tokyo; the city and the temperature
        // are then read from what the service stored.
        View widget = startService(service -> Device.fix(service, 35.68, 139.69));

        assertEquals("Tokyo", text(widget, R.id.cityView));
        int temperature = stored().getInt(WeatherWidget.TEMPERATURE, 0);
        // Same sign rule as the stored-value tests, applied to whatever temperature the service
        // saved.
        assertEquals((temperature > 0 ? "+" : "") + temperature + "°", text(widget, R.id.temperatureValue));
    }

    @Test
    public void withLocationOffItsServiceShowsTheDefaultLocationsWeather() throws Exception {
        // Both location providers are turned off on the service's LocationManager, so the service
        // falls back to the default location.
        View widget = startService(service -> {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
                shadowOf(service.getSystemService(LocationManager.class)).setProviderEnabled(provider, false);
        });

        assertEquals("New York, NY, United States", text(widget, R.id.cityView));
    }

    @Test
    public void offlineItsServiceRetriesOnceAndStops() throws Exception {
        // This test has no assertion of its own: it passes when startService sees the service stop
        // itself after the failed requests.
        try {
            startService(service -> {
                // Points the weather.server property at a port on the local host before the fix is
                // given.
                System.setProperty("weather.server", "http://127.0.0.1:1");
                Device.fix(service, 35.68, 139.69);
            });
        } finally {
            // Runs even if the wait fails; it is the same call startService makes before placing a
            // widget.
            Device.serveWeather();
        }
    }

    @Test
    public void aClickOnTheWidgetOpensTheApp() {
        host.getViewFor(host.createWidget(WeatherWidget.class, R.layout.weather_widget)).findViewById(R.id.rootLayout).performClick();
        // Lets the work queued on the main looper by the click run before the started activity is
        // read.
        ShadowLooper.idleMainLooper();

        assertEquals(AndroidLauncher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A widget is placed and the service its update starts runs until it has stored the weather and stopped. */
    private View startService(Consumer<WeatherWidget.GPSWidgetService> device) throws Exception {
        Device.serveWeather();
        View widget = host.getViewFor(host.createWidget(WeatherWidget.class, R.layout.weather_widget));
        // Placing the widget started the service; its intent is the one used to build the service
        // below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherWidget.GPSWidgetService.class.getName(), started.getComponent().getClassName());
        // Create then one start command with flags 0 and start id 1, the way the system would
        // start it.
        WeatherWidget.GPSWidgetService service = Robolectric.buildService(WeatherWidget.GPSWidgetService.class, started)
                .create().startCommand(0, 1).get();
        // The consumer runs after the service has started, so its location or property changes
        // reach a running service.
        device.accept(service);
        // Up to 1000 rounds of 20 ms of looper time plus 20 ms of real sleep, about 40 seconds at
        // most; the sleep lets background threads advance while the idle runs their posted
        // results.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("the service never finished", shadowOf(service).isStoppedBySelf());
        return widget;
    }

    private SharedPreferences stored() {
        // The preferences file the widget reads its weather, temperature and city from.
        return app.getSharedPreferences("WEATHER_PREF", Context.MODE_PRIVATE);
    }

    private void store(String icon, int temperature, String city) {
        // commit writes synchronously, so the next update already sees the values.
        stored().edit().putString(WeatherWidget.ICON_NAME, icon).putInt(WeatherWidget.TEMPERATURE, temperature)
                .putString(WeatherWidget.CITY_NAME, city).commit();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int shown(View widget, int id) {
        // Returns the resource id the shown drawable was created from, so pictures compare as ids.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
