/*
 * Shows a home-screen weather widget built from values cached in shared preferences, and refreshes
 * that cache through a background service. onUpdate redraws every widget from the cache, then
 * starts GPSWidgetService. The service asks the location manager for a fix, resolves a city name
 * on a worker thread, and requests weather either for the coordinates or for a default location,
 * handing itself in as the listener. When onWeatherLoaded arrives, the service writes icon,
 * temperature, wind speed and city to the same preferences file, redraws all widget instances and
 * stops itself. Tapping a widget broadcasts ACTION_WIDGET_RECEIVER back to the provider, which
 * opens the launcher activity.
 */
package com.cat.weather.smart.forecast.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.cat.weather.smart.forecast.AndroidLauncher;
import com.cat.weather.smart.forecast.R;
import com.cat.weather.smart.forecast.utils.PreferencesManager;
import com.weather.catforecast.GlobalUtils;
import com.weather.catforecast.networkutils.Utils;
import com.weather.catforecast.networkutils.WeatherEntity;
import com.weather.catforecast.networkutils.WeatherListener;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeatherWidget extends AppWidgetProvider {

    /**
     * The same string serves as the click intent's action and as the value onReceive matches to
     * open the app.
     */
    public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
    /**
     * Preference keys shared by the service, which writes them, and updateAppWidgetViews, which
     * reads them; DRAWABLE_INDEX holds the frame counter instead of weather data.
     */
    public static final String ICON_NAME = "ICON_NAME";
    public static final String CITY_NAME = "city_name";
    public static final String DRAWABLE_INDEX = "drawable_index";
    public static final String TEMPERATURE = "temperature_name";
    public static final String WIND_SPEED = "wind_speed_name";

    /**
     * Two-frame arrays, indexed by the frame counter modulo 2.
     */
    private static final int[] RAIN_DRAWABLES = {R.drawable.rain_1, R.drawable.rain_2};
    private static final int[] SNOW_DRAWABLES = {R.drawable.winter_snow_1, R.drawable.winter_snow_2};
    /**
     * Two frames per season at season*2 and season*2+1, so GlobalUtils.CurrentSeason must be 0..3;
     * for example season 2 with counter 5 gives 4 + 1 = 5, warm_2.
     */
    private static final int[] SEASON_DRAWABLES = {
            R.drawable.winter_1, R.drawable.winter_2,
            R.drawable.warm_1, R.drawable.warm_2,
            R.drawable.warm_1, R.drawable.warm_2,
            R.drawable._autumn_1, R.drawable._autumn_2
    };

    /**
     * Parallel to SEASON_DRAWABLES: clear weather uses the even slot season*2, rain uses the odd
     * slot season*2+1, and snow always uses slot 1.
     */
    private static final int[] BACKGROUNDS = {
            R.drawable.winter_1_back, R.drawable.winter_1_back,
            R.drawable.warm_1_back, R.drawable.warm_2_back,
            R.drawable.warm_1_back, R.drawable.warm_2_back,
            R.drawable.autumn_1_back, R.drawable.autumn_2_back
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Drawing from the cache first shows the last known weather while the service is still
        // fetching.
        updateAppWidgetViews(context, appWidgetManager, appWidgetIds);
        Intent serviceIntent = new Intent(context, GPSWidgetService.class);
        // The service later calls updateAppWidgetViews again with fresh data.
        context.startService(serviceIntent);
    }

    // Returns the stored index and advances it, so the cat picture alternates on each update
    private static int getCurrentDrawableIndex(SharedPreferences sharedPreferences) {
        // Starts at 0 on first use; modulo 2 keeps the frame index in 0..1 while the counter is
        // non-negative.
        int returnValue = sharedPreferences.getInt(DRAWABLE_INDEX, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DRAWABLE_INDEX, returnValue + 1);
        // apply changes the in-memory value at once, so the next call in the same pass already
        // reads the incremented counter.
        editor.apply();
        return returnValue;
    }

    public static void updateAppWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                            int[] appWidgetIds) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferencesManager.APP_PREF, Context.MODE_PRIVATE);
        // A null icon means no weather has been cached yet; the widget then shows only the date.
        String iconName = sharedPreferences.getString(ICON_NAME, null);
        int temperature = sharedPreferences.getInt(TEMPERATURE, 0);
        String city = sharedPreferences.getString(CITY_NAME, "");
        String dateString;
        // Computed once per call, so every widget in the pass shows the same date.
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        dateString = dateFormat.format(calendar.getTime());

        // The counter advances once per widget, so two widgets drawn in one pass get different
        // frames: counter 4 gives the first widget frame 0 and the second frame 1.
        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.weather_widget);
            if (iconName != null) {
                // Loads assets/weatherIcons/<icon>.png; when the asset cannot be opened the helper
                // returns null.
                views.setImageViewBitmap(R.id.conditionIcon, GetBitmapFromAsset(context, "weatherIcons/" + iconName + ".png"));
                // Only positive values get a plus sign: 5 shows "+5°", 0 shows "0°", -3 shows
                // "-3°".
                views.setTextViewText(R.id.temperatureValue, temperature > 0 ? "+" + temperature + "\u00b0" : temperature + "\u00b0");

                // GONE also removes the view's layout space, so an empty city leaves no blank
                // line.
                if (city.isEmpty()) {
                    views.setViewVisibility(R.id.cityView, View.GONE);
                } else {
                    views.setViewVisibility(R.id.cityView, View.VISIBLE);
                    views.setTextViewText(R.id.cityView, city);
                }

                int backResourse;
                int catResourse;
                // Rain is tested before snow, so an icon name containing both words takes the rain
                // branch.
                if (iconName.contains("rain")) {
                    backResourse = BACKGROUNDS[GlobalUtils.CurrentSeason * 2 + 1];
                    catResourse = RAIN_DRAWABLES[getCurrentDrawableIndex(sharedPreferences) % 2];
                } else if (iconName.contains("snow")) {
                    // Snow ignores the season and always uses the winter background.
                    backResourse = BACKGROUNDS[1];
                    catResourse = SNOW_DRAWABLES[getCurrentDrawableIndex(sharedPreferences) % 2];
                } else {
                    backResourse = BACKGROUNDS[GlobalUtils.CurrentSeason * 2];
                    catResourse = SEASON_DRAWABLES[GlobalUtils.CurrentSeason * 2 + getCurrentDrawableIndex(sharedPreferences) % 2];
                }

                views.setImageViewResource(R.id.cat_back_window, backResourse);
                views.setImageViewResource(R.id.cat_window, catResourse);
            }
            // Set outside the icon check, so the date appears even before any weather is cached.
            views.setTextViewText(R.id.dateView, dateString);

            Intent active = new Intent(context, WeatherWidget.class);
            active.setAction(ACTION_WIDGET_RECEIVER);
            // Every widget gets an equal intent with request code 0, so all of them share one
            // broadcast that opens the app.
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
            views.setOnClickPendingIntent(R.id.rootLayout, actionPendingIntent);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ACTION_WIDGET_RECEIVER.equals(action)) {
            Intent intentStart = new Intent(context, AndroidLauncher.class);
            // Needed because the activity is started from a receiver context, not from an
            // activity.
            intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentStart);
        }
        // Still called after the click branch so standard widget broadcasts, such as updates,
        // reach onUpdate.
        super.onReceive(context, intent);
    }

    /**
     * An IOException is swallowed and the result stays null, which is then passed to
     * setImageViewBitmap.
     */
    private static Bitmap GetBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        Bitmap b = null;
        try {
            InputStream istr = assetManager.open(strName);
            b = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return b;
    }

    /**
     * Started, never bound; its fields are shared by the location callback thread, the timeout
     * thread and the weather callbacks.
     */
    public static class GPSWidgetService extends Service implements WeatherListener {
        /**
         * Created in onCreate and set to null by stopListening.
         */
        private LocationManager manager = null;

        /**
         * Coordinates as "lat,lon"; null until a fix or a default location arrives, and it decides
         * which request updateWeatherIThread makes.
         */
        private String currentLocation;
        private String city = "";

        @Override
        public IBinder onBind(Intent arg0) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            AppLog.logString("Service.onCreate()");
            // Applies the saved unit setting before any weather request is made.
            GlobalUtils.SetUnits(PreferencesManager.GetUnits(this));
            manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }

        @Override
        public void onDestroy() {
            // Unregisters the location listener so no callbacks reach a destroyed service.
            stopListening();
            AppLog.logString("Service.onDestroy()");
            super.onDestroy();
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            waitForGPSCoordinates();
            AppLog.logString("Service.onStartCommand()");
            // The system does not restart the service after killing it; the next widget update
            // starts it again.
            return START_NOT_STICKY;
        }

        private void waitForGPSCoordinates() {
            startListening();
        }

        /**
         * Stays true until a fix arrives or a provider is disabled; the timeout thread reads it
         * after 10 seconds.
         */
        private boolean isLocationTimeOut = true;
        private boolean loadRetried = false;

        private LocationListener listener = new LocationListener() {

            // Geocoding and network lookups block, so they run on a new thread for each fix.
            public void onLocationChanged(final Location location) {
                isLocationTimeOut = false;
                AppLog.logString("Service.onLocationChanged()");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        currentLocation = location.getLatitude() + "," + location.getLongitude();
                        Geocoder gcd = new Geocoder(GPSWidgetService.this, Locale.getDefault());
                        try {
                            // Lookup order: the Utils lookup first, the platform Geocoder when
                            // that yields nothing, and the Geocoder again if anything throws.
                            city = Utils.GetEnglishLocaleLocation(currentLocation);
                            if (city == null || city.isEmpty()) {
                                List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                                        location.getLongitude(), 1);
                                // On an empty address list get(0) throws, and the catch block
                                // retries the Geocoder.
                                city = addresses.get(0).getLocality();
                            }
                        } catch (Exception ex) {
                            YandexMetrica.reportError("Error in parcing geocoordinates", ex);
                            try {
                                List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                                        location.getLongitude(), 1);
                                city = addresses.get(0).getLocality();
                            } catch (Exception e) {
                                YandexMetrica.reportError("Error in decoding geocoordinates", e);
                            }
                        } finally {
                            // The finally block runs on every path, so weather is always
                            // requested, with the error message string as the city name if naming
                            // failed.
                            if (city == null || city.isEmpty()) {
                                city = getResources().getString(R.string.geodecoding_error_message);
                                YandexMetrica.reportEvent("Error in decoding geocoordinates " + currentLocation);
                            }
                            // currentLocation is already set here, so the coordinates request is
                            // taken.
                            updateWeatherIThread();
                        }
                    }
                }).start();
            }

            public void onProviderDisabled(String provider) {
                // Clearing the flag stops the timeout thread from also requesting default weather.
                isLocationTimeOut = false;
                AppLog.logString("Service.onProviderDisabled()");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.GetDefaultWeather(GPSWidgetService.this, true);
                    }
                }).start();
            }

            public void onProviderEnabled(String provider) {
                AppLog.logString("Service.onProviderEnabled()");
            }

            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
                AppLog.logString("Service.onStatusChanged()");
            }
        };

        /**
         * Blocks the calling thread; null coordinates request default weather, otherwise the
         * stored coordinates, which may come from a fix or from onDefaultLocationDetected.
         */
        public void updateWeatherIThread() {
            if (currentLocation == null) {
                Utils.GetDefaultWeather(this, true);
            } else {
                Utils.GetWeatherByGeoCoordinates(this, currentLocation, true);
            }
        }

        /**
         * Runs the request off the calling thread; used by the retry in onLoadingFailed.
         */
        private void updateWeather() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateWeatherIThread();
                }
            }).start();
        }

        private void startListening() {
            AppLog.logString("Service.startListening()");

            final Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            // With true, only enabled providers are considered; a null or empty result triggers
            // the fallback below.
            final String best = manager.getBestProvider(criteria, true);

            if (best != null && best.length() > 0) {
                // Updates at most every 500 ms and only after 10 m of movement.
                manager.requestLocationUpdates(best, 500, 10, listener);
                AppLog.logString("best provider " + best.toString());
            } else {
                // Registers the listener with every enabled provider; an empty list registers
                // nothing and leaves only the timeout.
                final List<String> providers = manager.getProviders(true);
                AppLog.logString("" + providers.size());
                for (final String provider : providers) {
                    manager.requestLocationUpdates(provider, 500, 10, listener);
                }
            }

            // Falls back to the default weather if no location arrives within 10 seconds
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 10 * 1000 ms is the 10-second wait.
                        Thread.sleep(10 * 1000);
                        if (isLocationTimeOut) {
                            Utils.GetDefaultWeather(GPSWidgetService.this, true);
                            AppLog.logString("time out");
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }).start();

            AppLog.logString("end ");
        }

        private void stopListening() {
            try {
                if (manager != null && listener != null) {
                    manager.removeUpdates(listener);

                }
                // Setting the field to null makes a second call skip removeUpdates.
                manager = null;

            } catch (final Exception ex) {
            }
        }

        /**
         * Only logs the coordinates; it does not store them.
         */
        private void updateCoordinates(final double latitude, final double longitude
        ) {
            AppLog.logString("location " + latitude + "," + longitude);
        }

        @Override
        public void onWeatherLoaded(String timeZone, WeatherEntity weather, ArrayList<WeatherEntity> hourlyForecast, ArrayList<WeatherEntity> dailyForecast) {
            SharedPreferences sharedPreferences = getSharedPreferences(PreferencesManager.APP_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Written under the same keys updateAppWidgetViews reads, so the redraw below shows
            // this data.
            editor.putString(ICON_NAME, weather.icon);
            editor.putInt(TEMPERATURE, weather.getTemperature());
            editor.putFloat(WIND_SPEED, weather.windSpeed);
            editor.putString(CITY_NAME, city);
            editor.apply();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName thisWidget = new ComponentName(this, WeatherWidget.class);
            // Redraws every instance of this widget, not only the ids passed to onUpdate.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateAppWidgetViews(this, appWidgetManager, appWidgetIds);
            // One successful load ends the service; onDestroy then removes the location listener.
            stopSelf();
        }

        @Override
        public void onDefaultLocationDetected(String addresName, String lat, String lon, boolean coordinatesALtered) {
            // String plus char concatenation gives the same "lat,lon" form the location callback
            // builds.
            currentLocation = lat + ',' + lon;
            city = addresName;
        }

        @Override
        public void onLoadingFailed(Throwable error, String latLon) {
            // Starts one more load on a new thread; the coordinates stored by
            // onDefaultLocationDetected are used if they have arrived. A second failure stops the
            // service, and the next widget update starts it again.
            if (loadRetried) {
                stopSelf();
                return;
            }
            loadRetried = true;
            updateWeather();
        }
    }

    public static class AppLog {
        /**
         * Tag used for every debug message the service logs.
         */
        private static final String APP_TAG = "TAG";

        public static int logString(final String message) {
            // Returns the Log.d result, the number of bytes written.
            return Log.d(APP_TAG, message);
        }
    }
}
