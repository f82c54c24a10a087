/*
 * Hosts a libGDX scene under an inflated Android view layer, picks a location (a device fix or the
 * saved home coordinates), fetches its weather on background threads and hands the result to the
 * scene. Weather and place-name results come back through the WeatherListener callbacks
 * onDefaultLocationDetected, onLoadingFailed and onWeatherLoaded, and the scene reports readiness
 * through onSceneLoaded. Those callbacks share loadingCounter, and the splash screen is hidden
 * only after the scene and at least one weather result have arrived. Location-settings answers
 * return through onActivityResult, whose request code decides whether weather or only coordinates
 * are fetched. The toggleClicked flag, set from outside, makes the next location result skip both
 * its weather load and its name display.
 */
package com.cat.weather.smart.forecast;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.cat.weather.smart.forecast.activity.LocationActivity;
import com.cat.weather.smart.forecast.activity.SettingsActivity;
import com.cat.weather.smart.forecast.sqlite.HistoryEntity;
import com.cat.weather.smart.forecast.sqlite.SqliteDbController;
import com.cat.weather.smart.forecast.utils.LocationUtils;
import com.cat.weather.smart.forecast.utils.PreferencesManager;
import com.cat.weather.smart.forecast.utils.SettingsUtils;
import com.cat.weather.smart.forecast.utils.TextCharUtils;
import com.cat.weather.smart.forecast.widget.WeatherWidget;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.wangjie.androidbucket.utils.ABTextUtil;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.weather.catforecast.GameListener;
import com.weather.catforecast.GdxGame;
import com.weather.catforecast.GlobalUtils;
import com.weather.catforecast.networkutils.Utils;
import com.weather.catforecast.networkutils.WeatherEntity;
import com.weather.catforecast.networkutils.WeatherListener;
import com.yandex.metrica.YandexMetrica;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements both the weather callbacks and the game callbacks, so network utilities and the scene
 * report back to the same instance and meet in the shared loadingCounter.
 */
public class AndroidLauncher extends AndroidApplication implements WeatherListener, GameListener
{
    /**
     * In onActivityResult this code means weather is wanted: a granted request loads location
     * weather, and a declined one loads the default weather.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * In onActivityResult this code means only a location is wanted: startLocationUpdates gets
     * false, and a declined request fetches only the default coordinates.
     */
    public static final int REQUEST_CHECK_SETTINGS_NOT_NEED_WEATHER_UPDATE = 2;
    /**
     * startDefaultWeatherUpdate sets this back to -1 on each default update, in both the
     * current-location and the home branch.
     */
    public static int CurrentCityPosition=-1;
    /**
     * Caps how many daily entries onWeatherLoaded copies into the week tab arrays, and sets the
     * length of those arrays.
     */
    public static final int WEEK_DAY_COUNT = 7;

    /**
     * Holds the running activity for GetInstance. It is null until onCreate runs and then refers
     * to the latest created instance.
     */
    private static AndroidLauncher AndroidLauncher;

    /**
     * Built in onCreate with this activity. Its init methods receive the processed forecast, and
     * its touches are enabled only once the splash is hidden.
     */
    private GdxGame gdxGame;

    /**
     * Pixel sizes from the display metrics. They scale and place the tutorial views and turn the
     * action bar height into a fraction of the screen height.
     */
    private int screenHeight;
    private int screenWidth;

    private TextView cityView;
    private ImageView currentLocationIcon;
    private RapidFloatingActionButton rfaBtn;

    /**
     * Incremented once by onSceneLoaded and once per weather result. A value above 1 unlocks
     * hideSplash, and a value below 2 allows the retry screen and the widget refresh.
     */
    private int loadingCounter;

    private LocationManager mLocationManager;
    /**
     * Set true by the SmartLocation fix and read by the 10-second fallback thread. Nothing in this
     * class sets it back to false, so after one fix later fallback timers load nothing.
     */
    private boolean mLocationFound=false;
    /**
     * Set by startDefaultWeatherUpdate. In onWeatherLoaded a true value stops the load from
     * closing LocationActivity, and the value is then cleared.
     */
    private boolean fromSearch =false;
    /**
     * One-shot flag. Whichever location result comes next skips its weather load and clears the
     * flag, and decodeAddressesByGeo skips the name display because it captures the flag first.
     */
    private boolean toggleClicked=false;

    /**
     * Arms toggleClicked so that the next location result in startLocationUpdates only records the
     * place name and loads no weather.
     */
    public void setToggleClicked(){toggleClicked=true;}

    /**
     * Returns null before any onCreate has run, so callers must check.
     */
    public static AndroidLauncher GetInstance(){return AndroidLauncher;}

    /**
     * App indexing client: built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    /**
     * Only the two location-settings request codes are handled. Any other request code, and any
     * result code other than OK or CANCELED, is ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS||requestCode==REQUEST_CHECK_SETTINGS_NOT_NEED_WEATHER_UPDATE)
        {
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    // Passes true only for REQUEST_CHECK_SETTINGS, so code 2 fetches a location
                    // without loading its weather.
                    startLocationUpdates(requestCode==REQUEST_CHECK_SETTINGS);
                    break;
                case Activity.RESULT_CANCELED:
                    // When the location settings are declined, the default-location weather, or
                    // only its name when no weather is needed, is loaded off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Runs on this worker thread because the Utils calls do network work.
                            // Results come back through this activity's listener methods.
                            if (requestCode==REQUEST_CHECK_SETTINGS)
                                Utils.GetDefaultWeather(AndroidLauncher.this);
                            else
                                Utils.GetDefaultCoordinates(AndroidLauncher.this);
                        }
                    }).start();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Runable.run(this);

        // Assigned before any loading starts, so GetInstance already returns this activity when
        // other screens or callbacks reach it during startup.
        AndroidLauncher=this;
        RelativeLayout mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);


        // Init sqlite db controller
        SqliteDbController.Init(this);

        //Get screen width and height
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Pixel dimensions of the default display, stored for the tutorial layout and for the
        // action bar ratio passed to the scene.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        //Init location manager
        mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        //Get preferences
        GlobalUtils.SetUnits(PreferencesManager.GetUnits(this));
        GlobalUtils.SetTimeFormat(DateFormat.is24HourFormat(this));

        // Custom font from assets, applied below to the two title labels.
        Typeface vertexio = Typeface.createFromAsset(getAssets(), "vertexio.otf");
        final LayoutInflater layoutInflater=LayoutInflater.from(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The scene needs neither sensor, so accelerometer and compass input stay off.
        config.useAccelerometer = false;
        config.useCompass = false;
        gdxGame=new GdxGame(this);

        // The libGDX view is added first and the inflated layout second, so the Android controls
        // are drawn above the scene in the RelativeLayout.
        mainLayout.addView(initializeForView(gdxGame, config));
        mainLayout.addView(layoutInflater.inflate(R.layout.activity_main, null));
        // These findViewById lookups only succeed because the inflated layout was added to the
        // content view just before.
        cityView=(TextView) findViewById(R.id.cityView);
        cityView.setSelected(true);
        currentLocationIcon=(ImageView) findViewById(R.id.currentLocationIcon);

        TextView catLabel=(TextView) findViewById(R.id.labelCat);
        TextView forecastLabel=(TextView) findViewById(R.id.labelForecast);
        catLabel.setTypeface(vertexio);
        forecastLabel.setTypeface(vertexio);

        // Settings and search screens open with custom transition animations passed to
        // overridePendingTransition.
        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Open settings on settings button press
                startActivity(new Intent(AndroidLauncher.this, SettingsActivity.class));
                overridePendingTransition(R.anim.open_search, R.anim.close_search);
            }
        });

        findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Open list of search and favourite locations on search button press
                startActivity(new Intent(AndroidLauncher.this, LocationActivity.class));
                overridePendingTransition(R.anim.open_settings, R.anim.close_settings);
            }
        });

        // Must run before any hideSplash call, because it assigns rfaBtn, which hideSplash makes
        // visible.
        setupFloatingMenu();

        // Start update weather by default location
        startDefaultWeatherUpdate(false);

        // Only built here. Connection and the view action happen in onStart and onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Updates weather by current or home location
     */
    public void startDefaultWeatherUpdate(boolean fromSearch)
    {
        this.fromSearch =fromSearch;
        // If user select current location as default location, start update weather by current location
        if (PreferencesManager.IsCurrentLocation(this))
        {
            currentLocationIcon.setVisibility(View.VISIBLE);
            // The answer to this settings request is handled in onActivityResult, which starts the
            // location lookup or the default fallback.
            LocationUtils.SettingsRequest(AndroidLauncher.this, true);
        }
        else
        {
            // Else get weather by home location
            startHomeWeatherUpdate();
        }
        // Reset after either branch, including when the current-location request is still pending.
        CurrentCityPosition =-1;
    }

    /**
     * Updates weather by home location
     */
    public void startHomeWeatherUpdate()
    {
        // Show or hide location icon in main weather view
        checkLocationIconVisibility(PreferencesManager.GetHomeName(this));

        // Set city name from home location name
        cityView.setText(PreferencesManager.GetHomeName(this));

        // Run weather update in separate thread
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Home coordinates go to the weather call as the single string stored in
                // preferences.
                Utils.GetWeatherByGeoCoordinates(AndroidLauncher.this, PreferencesManager.GetHomeCoordinates(AndroidLauncher.this));
            }
        }).start();
    }

    /**
     * Hides location icon from main weather view
     */
    public void hideLocatioIcon(){currentLocationIcon.setVisibility(View.GONE);}

    /**
     * Shows location icon in main weather view
     */
    public void showLocationIcon(){currentLocationIcon.setVisibility(View.VISIBLE);}

    /**
     * Shows location icon in case we are really in our location
     * @param value current city name
     */
    public void checkLocationIconVisibility(String value)
    {
        if (PreferencesManager.IsCurrentLocation(this))
        {
            if (value.equals(PreferencesManager.GetCurrentLocationValue(this)))showLocationIcon();
            else hideLocatioIcon();
        }
        else hideLocatioIcon();
    }

    /**
     * Gets last known location or starts location finding by location api
     * and gets weather by place coordinates
     *
     * @param weatherIsNeeded flag of weather need
     */
    public void startLocationUpdates(final boolean weatherIsNeeded)
    {
        // Try to get last known location
        final Location location = getLastKnownLocation();

        // With a cached fix the name lookup always runs, and only the weather load depends on
        // toggleClicked.
        if (location != null)
        {
            // Decode location name by geo coordinates
            decodeAddressesByGeo(location.getLatitude(), location.getLongitude(), true);


            // decodeAddressesByGeo has already captured toggleClicked, so clearing it here does
            // not make that lookup display the name.
            if (!toggleClicked)
            {
                // Run weather update in a separate thread
                runLocationWeatherUpdate(location);
                showLocationIcon();
            }
            else
            {
                toggleClicked=false;
            }
        }
        else
        {

            // With the toggle armed no fallback timer is started, because no weather is to be
            // shown for this lookup.
            if (!toggleClicked)
            {
                // If location is not found in time load weather in default location
                // or get default location coordinates
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Waits 10000 ms, that is 10 seconds, on this worker thread before
                            // checking whether a fix arrived.
                            Thread.sleep(10000);
                            if (!mLocationFound)
                            {
                                if (weatherIsNeeded)
                                    Utils.GetDefaultWeather(AndroidLauncher.this);
                                else
                                    Utils.GetDefaultCoordinates(AndroidLauncher.this);
                            }
                        }
                        catch (Throwable throwable)
                        {
                            // Any failure, including an interrupted sleep, is only reported, so
                            // neither default load happens.
                            YandexMetrica.reportError("error in geolocation alternative timer", throwable);
                        }
                    }
                }).start();
            }

            // This listener may be called after the timer has already loaded default weather. In
            // that case the location weather is loaded as well. It takes one fix, and the updates
            // stop after it.
            SmartLocation.with(this).location(new LocationGooglePlayServicesWithFallbackProvider(AndroidLauncher.this)).oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location)
                {
                    // Set before anything else so a fallback timer that wakes later sees the fix
                    // and skips the default load.
                    mLocationFound=true;

                    // Decode location name by geo coordinates
                    decodeAddressesByGeo(location.getLatitude(), location.getLongitude(), true);

                    // Same rule as the cached-fix branch: the name is always decoded, and weather
                    // loads only when the toggle is not armed.
                    if (!toggleClicked)
                    {
                        // Run weather update in a separate thread
                        runLocationWeatherUpdate(location);
                        showLocationIcon();
                    }
                    else
                    {
                        toggleClicked=false;
                    }
                }
            });
        }
    }

    /**
     * Updates weather by current location
     * @param location current location
     */
    private void runLocationWeatherUpdate(final Location location)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Get latitude and longitude in String format
                String lat= String.format(Locale.ENGLISH, "%.3f", location.getLatitude()).replace(",", ".");
                String lon=String.format(Locale.ENGLISH, "%.3f", location.getLongitude()).replace(",", ".");

                // Get weather by current location
                Utils.GetWeatherByGeoCoordinates(AndroidLauncher.this, lat + "," + lon);
            }
        }).start();
    }

    /**
     * Decode place name by coordinates
     * @param lat latitude
     * @param lon longitude
     * @param currentLocation flag of current location
     */
    private void decodeAddressesByGeo(final double lat, final double lon, final boolean currentLocation)
    {
        // Captured before the thread starts because startLocationUpdates clears toggleClicked
        // right after this call returns. The live field would already be false by the time the
        // lookup ends.
        final boolean isToggleClicked=toggleClicked;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String city=null;
                // The Geocoder uses the device locale, so fallback names follow the device
                // language rather than English.
                Geocoder geocoder=new Geocoder(AndroidLauncher.this, Locale.getDefault());
                try
                {
                    //Get english locale of location name by geo coordinates
                    city=Utils.GetEnglishLocaleLocation(lat+","+lon);
                    if (city==null)
                    {
                        List<Address> addresses=geocoder.getFromLocation(lat, lon, 1);
                        city=addresses.get(0).getLocality();
                    }
                }
                catch (Exception e)
                {
                    YandexMetrica.reportError("Error in parcing geocoordinates", e);
                    try
                    {
                        //Get locale of location name by geo coordinates
                        List<Address> addresses=geocoder.getFromLocation(lat, lon, 1);
                        city=addresses.get(0).getLocality();
                    }
                    catch (Exception ex)
                    {
                        YandexMetrica.reportError("Error in decoding geocoordinates", ex);
                    }
                }
                finally
                {
                    // Using this error string as the name lets saveCity recognize it and keep it
                    // out of the favourites.
                    if (city==null)
                    {
                        city=getResources().getString(R.string.geodecoding_error_message);
                        YandexMetrica.reportEvent("Error in decoding geocoordinates " + lat+","+lon);
                    }

                    // Passes true as currentLocation, so onDefaultLocationDetected treats the name
                    // as the device location and does not add it to the favourites.
                    if (!isToggleClicked)
                    {
                        //Show detected city name as current location
                        onDefaultLocationDetected(city, Double.toString(lat), Double.toString(lon), true);
                    }

                    //Save current location name to preferences
                    PreferencesManager.SetCurrentLocationValue(city, AndroidLauncher.this);
                    final String finalCity = city;
                    // LocationActivity views must be touched on the UI thread, and this code runs
                    // on the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Update home location name in LocationActivity
                            if (LocationActivity.GetInstance()!=null)
                                LocationActivity.GetInstance().invalidateHomeLabel(finalCity);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * @return last known location
     */
    private Location getLastKnownLocation()
    {
        // Get all providers
        List<String> providers = mLocationManager.getAllProviders();
        Location bestLocation = null;
        for (String provider : providers)
        {
            Location l = mLocationManager.getLastKnownLocation(provider);

            if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()))
            {
                // Keep the most accurate last known location
                bestLocation = l;
            }
        }
        if (bestLocation == null)
        {
            return null;
        }
        return bestLocation;
    }

    /**
     * Saves city name and its coordinates to favourites
     *
     * @param location city name
     * @param lat latitude
     * @param lon longitude
     */
    private void saveCity(String location, String lat, String lon)
    {
        boolean exist = false;
        // Decoding name checking
        if (!location.equals(getResources().getString(R.string.geodecoding_error_message))) {
            // Checking for location name existance in favourite cities before saving it on sqlite database
            for (HistoryEntity entity : SqliteDbController.GetCities()) {
                if (entity.city.equals(location)) {
                    exist = true;
                    break;
                }
            }
            // If location name doesn't exest save it to sqlite database
            if (!exist) {
                SqliteDbController.AddHistory(location, lat, lon);
                // Invalidate favourite cities list in LocationActivity
                if (LocationActivity.GetInstance() != null)
                    LocationActivity.GetInstance().invalidateListView();
            }
        }
    }

    /**
     * Hides splash screen
     */
    private void hideSplash()
    {
        findViewById(R.id.retry_layout).setVisibility(View.GONE);
        findViewById(R.id.splashLayout).setVisibility(View.GONE);
        findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
        rfaBtn.setVisibility(View.VISIBLE);
        showTutorial();

        // Enable touches on live wallpaper
        gdxGame.enableTouches();
    }

    /**
     * Removes city location from favourites list in sqlite database
     *
     * @param location city location
     */
    public void removeCity(String location)
    {
        SqliteDbController.Delete(location);
        // Invalidate favourite cities list in LocationActivity
        if (LocationActivity.GetInstance()!=null)
            LocationActivity.GetInstance().invalidateListView();
    }

    /**
     * Shows tips on first application starting
     */
    private void showTutorial()
    {
        // Shows tips if this first application starting
        if (PreferencesManager.IsFirstAppOpening(this))
        {
            final View tutorialLayout=findViewById(R.id.tutorial_layout);
            tutorialLayout.setVisibility(View.VISIBLE);
            final ImageView arrowView=(ImageView) findViewById(R.id.arrow_view);
            final ImageView arrowHandView=(ImageView) findViewById(R.id.arrow_hand_view);
            final TextView tutorialTextView=(TextView) findViewById(R.id.tutorial_tips_view);
            tutorialTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*0.04));
            arrowView.getLayoutParams().width=(int)(screenWidth*0.6);
            arrowHandView.getLayoutParams().width=(int)(screenWidth*0.2);
            arrowHandView.getLayoutParams().height=(int)(screenHeight*0.12);
            arrowHandView.setX(screenWidth*0.1f);
            tutorialTextView.setY(screenHeight*0.48f);
            arrowView.setY(screenHeight*0.5f);
            arrowView.setX(screenWidth*0.2f);
            arrowHandView.setY(screenHeight*0.56f);

            // Animation for hand tips on theri first showing
            TranslateAnimation anim=new TranslateAnimation(screenWidth*0.1f, screenWidth*0.5f, 0, 0);
            anim.setDuration(2000);
            anim.setStartOffset(500);
            anim.setFillAfter(true);
            // Repeats without end until the first tap clears it in step 0.
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            arrowHandView.startAnimation(anim);

            tutorialLayout.setOnClickListener(new View.OnClickListener()
            {
                // Starts at -1 so the first tap becomes step 0. Taps after the third match no case
                // and do nothing.
                private int tutorCount=-1;
                @Override
                public void onClick(View v)
                {
                    tutorCount++;
                    switch(tutorCount) {
                        case 0:
                            arrowView.setVisibility(View.GONE);
                            tutorialTextView.setText(R.string.tutorial_live_button);
                            arrowHandView.clearAnimation();
                            arrowHandView.setRotation(0);
                            arrowHandView.setX(screenWidth * 0.05f);
                            arrowHandView.setY(screenHeight * 0.43f);
                            tutorialTextView.setY(screenHeight * 0.58f);
                            break;
                        case 1:
                            // Uses the hand's measured width to center it horizontally above the
                            // cat.
                            arrowHandView.setX(screenWidth * 0.5f - arrowHandView.getWidth() * 0.5f);
                            arrowHandView.setY(screenHeight * 0.68f);
                            tutorialTextView.setText(R.string.tutorial_tap_cat);
                            break;
                        case 2:
                            // Triggers the cat tap in the scene so the tip's text matches what the
                            // user sees happen.
                            gdxGame.tapTheCat();
                            arrowHandView.setVisibility(View.GONE);
                            tutorialTextView.setText(R.string.tutorial_watch_the_weather);
                            //Animation for closing tips
                            int colorFrom = getResources().getColor(R.color.black_treanscluent);
                            int colorTo = getResources().getColor(android.R.color.transparent);
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                            colorAnimation.setDuration(500);
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    tutorialLayout.setBackgroundColor((int) animator.getAnimatedValue());
                                }
                            });
                            colorAnimation.start();
                            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                            fadeOut.setInterpolator(new AccelerateInterpolator());
                            fadeOut.setDuration(2000);
                            tutorialTextView.startAnimation(fadeOut);
                            // The overlay is hidden and the first-opening flag cleared only after
                            // this 2000 ms delay. If the app closes before then, the tips show
                            // again on the next start.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tutorialLayout.setVisibility(View.GONE);
                                    // Save in preferences information that tips already was shown
                                    PreferencesManager.SetIsFirstAppOpening(false, AndroidLauncher.this);
                                }
                            }, 2000);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Applies a detected or searched place name on the UI thread, because callers such as
     * decodeAddressesByGeo call it from worker threads. For a current location it stores the name.
     * If no home name is saved yet, this place and its coordinates become home. A name that is not
     * a current location is also added to the favourites.
     */
    @Override
    public void onDefaultLocationDetected(final String location, final String lat, final String lon, final boolean currentLocation)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (currentLocation)
                {
                    // Save current location name to preferences
                    PreferencesManager.SetCurrentLocationValue(location, AndroidLauncher.this);

                    // Update current location label in LocationActivity
                    if (LocationActivity.GetInstance()!=null)
                        LocationActivity.GetInstance().invalidateHomeLabel(location);
                }
                // An empty home name means no home was chosen, so the first name to arrive here,
                // current or searched, becomes home. GetHomeName must not return null here.
                if (PreferencesManager.GetHomeName(AndroidLauncher.this).isEmpty())
                {
                    HistoryEntity entity=new HistoryEntity();
                    entity.city=location;
                    entity.lat=lat;
                    entity.lon=lon;
                    PreferencesManager.SaveHomeCoordinates(entity, AndroidLauncher.this);

                    // Update current location label in LocationActivity
                    if (LocationActivity.GetInstance()!=null)
                        LocationActivity.GetInstance().invalidateHomeLabel(entity.city);
                }
                cityView.setText(location);
                // Only searched places go to the favourites. Device-location names are kept out,
                // including the geocoding error string.
                if (!currentLocation)
                {
                    // Run save location name to favourite cities if this is not current location
                    saveCity(location, lat, lon);
                }
            }
        });
    }

    /**
     * Reports the failure and, while loadingCounter is below 2, replaces the splash with a retry
     * screen. A retry reloads the same location string when one was given. Otherwise it repeats
     * the settings request for the device location. Once scene and weather have both loaded,
     * failures are only reported.
     */
    @Override
    public void onLoadingFailed(Throwable throwable, final String location)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Show retry button in a case when loading of weather information is failed
                if (loadingCounter<2)
                {
                    findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.splashLayout).setVisibility(View.GONE);
                    // Each failure sets a new listener on the same button, so a retry always uses
                    // the location of the latest failure.
                    findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (location!=null)
                            {
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Utils.GetWeatherByGeoCoordinates(AndroidLauncher.this, location);
                                    }
                                }).start();
                            }
                            else
                            {
                                LocationUtils.SettingsRequest(AndroidLauncher.this, true);
                            }
                        }
                    });
                }
            }
        });
        // Reported on the calling thread, independently of the UI branch above.
        YandexMetrica.reportError("error loading weather", throwable);
    }

    /**
     * Turns one response into the scene's inputs: a timeline of hourly entries with summaries and
     * icon priorities, sunrise and sunset in minutes, and a week tab. It then refreshes the
     * home-screen widget on the first load, counts the load and hides the splash when ready.
     * hourlyList and daylyList must each hold at least one entry, or the get(0) and set(0) calls
     * throw.
     */
    @Override
    public void onWeatherLoaded(String timeZone, WeatherEntity currentItem, final ArrayList<WeatherEntity> hourlyList, ArrayList<WeatherEntity> daylyList)
    {
        // Current time in millis
        final long currentLiveTime= System.currentTimeMillis();

        // Get delta between current time and weather data
        long deltaTime=currentItem.time-System.currentTimeMillis();

        // Only the time zone set next matters, since it replaces GMT before any field is read.
        Calendar c=Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // Set time zone by webservice response parameters
        c.setTimeZone(TimeZone.getTimeZone(timeZone));

        // Current date time in animation tab
        c.setTimeInMillis(currentLiveTime);
        // Today's day-of-year in the response's time zone. It is the anchor at which the week loop
        // starts copying daily entries.
        final int currentDay=c.get(Calendar.DAY_OF_YEAR);

        // Subtract delta from hourly weather data
        for (WeatherEntity weatherEntity : hourlyList)
        {
            weatherEntity.time -= deltaTime;
        }

        // Sunrise and sunset are read in the response's time zone as minutes after midnight. A
        // 06:42 sunrise gives 6 × 60 + 42 = 402.
        c.setTimeInMillis(daylyList.get(0).sunriseTime);
        final int sunriseMinutes=c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);

        c.setTimeInMillis(daylyList.get(0).sunsetTime);
        final int sunsetMinutes=c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);

        final String[] summaryArray=new String[hourlyList.size()];
        final int[] drawablePriorities=new int[hourlyList.size()];

        // Slot 0 is replaced by current conditions after the shift loop, so the timeline starts
        // with the current reading and its time is not shifted.
        hourlyList.set(0,currentItem);
        Resources resources=getResources();
        int i;
        for (i=0; i<summaryArray.length; i++)
        {
            // Get weather summary string
            summaryArray[i]= TextCharUtils.GetSummary(hourlyList.get(i), resources);

            // Get drawable priority by icon name
            switch (hourlyList.get(i).icon)
            {
                case "partly-cloudy-night":
                    drawablePriorities[i]=2;
                    break;
                case "clear-night":
                    drawablePriorities[i]=1;
                    break;
                case "cloudy":
                    drawablePriorities[i]=3;
                    break;
                case "fog":
                    drawablePriorities[i]=5;
                    break;
                case "partly-cloudy-day":
                    drawablePriorities[i]=2;
                    break;
                case "clear-day":
                    drawablePriorities[i]=1;
                    break;
                case "rain":
                    drawablePriorities[i]=6;
                    break;
                case "wind":
                    drawablePriorities[i]=4;
                    break;
                case "snow":
                    drawablePriorities[i]=7;
                    break;
                case "sleet":
                    drawablePriorities[i]=8;
                    break;
            }
        }
        WeatherEntity[] weekWeatherArray=new WeatherEntity[WEEK_DAY_COUNT];
        String[] daysArray=resources.getStringArray(R.array.weekdays);
        // Sized by the weekdays resource, which must hold at least WEEK_DAY_COUNT names, since j
        // indexes it up to 6.
        String[] days=new String[daysArray.length];
        String[] summaryWeekDayArray=new String[WEEK_DAY_COUNT];

        boolean started=false;

        Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        int j;
        for (i=0, j=0; i<daylyList.size() && j < WEEK_DAY_COUNT; i++)
        {
            WeatherEntity item=daylyList.get(i);
            calendar.setTimeInMillis(item.time);
            // Daily entries are skipped until one falls on currentDay. From then on, consecutive
            // entries are taken, up to WEEK_DAY_COUNT. Here the day is read in the response's
            // time zone through calendar. If no entry matches, all three week arrays stay null.
            // If fewer than 7 entries remain, the trailing slots stay null.
            if ((calendar.get(Calendar.DAY_OF_YEAR)==currentDay && !started)||started)
            {
                started=true;
                weekWeatherArray[j]=item;
                // Maps Calendar's Sunday-first day constants to indexes 0 to 6, so the weekdays
                // resource must list names starting with Sunday.
                switch (calendar.get(Calendar.DAY_OF_WEEK))
                {
                    case Calendar.SUNDAY:
                        days[j]=daysArray[0];
                        break;
                    case Calendar.MONDAY:
                        days[j]=daysArray[1];
                        break;
                    case Calendar.TUESDAY:
                        days[j]=daysArray[2];
                        break;
                    case Calendar.WEDNESDAY:
                        days[j]=daysArray[3];
                        break;
                    case Calendar.THURSDAY:
                        days[j]=daysArray[4];
                        break;
                    case Calendar.FRIDAY:
                        days[j]=daysArray[5];
                        break;
                    case Calendar.SATURDAY:
                        days[j]=daysArray[6];
                        break;
                }
                // Appends the day of the month, so a Monday the 14th gives the resource's Monday
                // name followed by " 14".
                days[j]=days[j]+" "+calendar.get(Calendar.DAY_OF_MONTH);
                summaryWeekDayArray[j]= TextCharUtils.GetSummary(item, resources);
                j++;
            }
        }

        // Action bar height passed as a fraction of the screen height. For example, 168 px on a
        // 1920 px screen gives 0.0875.
        float px=resources.getDimension(R.dimen.actionbar_size);
        // Init weekdate tab on main screen
        gdxGame.initTabWidget(summaryWeekDayArray, weekWeatherArray, days, px/screenHeight);

        // Copies the shifted list, with current conditions in slot 0, into an array for the scene.
        // Index 0 drives the cat animation.
        WeatherEntity[] entitiesArray=new WeatherEntity[hourlyList.size()];
        for (j=0; j<hourlyList.size(); j++)
            entitiesArray[j]=hourlyList.get(j);
        // Init cat animation
        gdxGame.initCatAnimation(GlobalUtils.CurrentSeason, entitiesArray[0]);
        // Init time line in animation tab
        gdxGame.initTimeLine(sunriseMinutes, sunsetMinutes, timeZone, summaryArray, entitiesArray, drawablePriorities);

        // Init widget
        if (loadingCounter<2 && PreferencesManager.IsCurrentLocation(this))
        {
            WeatherEntity entity=hourlyList.get(0);
            SharedPreferences sharedPreferences = getSharedPreferences(PreferencesManager.APP_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(WeatherWidget.ICON_NAME, entity.icon);
            editor.putInt(WeatherWidget.TEMPERATURE, entity.getTemperature());
            editor.putFloat(WeatherWidget.WIND_SPEED, entity.windSpeed);
            editor.putString(WeatherWidget.CITY_NAME, PreferencesManager.GetCurrentLocationValue(this));
            editor.apply();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, WeatherWidget.class));
            WeatherWidget.updateAppWidgetViews(this, appWidgetManager, ids);
        }

        // Both onWeatherLoaded and onSceneLoaded increment this counter, so a value above 1 means
        // the scene and at least one weather result have both arrived. Later loads keep it above
        // 1, so hideSplash runs again after each of them. The two arrive on different threads,
        // so each increment is made under the same lock.
        synchronized (this)
        {
            loadingCounter++;
        }

        // Hide splash screen and retry button
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A load started from search leaves LocationActivity open and only clears
                // fromSearch. Any other load closes an open LocationActivity with its back action.
                if (LocationActivity.GetInstance()!=null && !fromSearch)
                    LocationActivity.GetInstance().onBackPressed();
                else
                    fromSearch =false;
                // Read on the UI thread after this thread's increment. If the scene is not ready
                // yet, onSceneLoaded hides the splash later instead.
                if (loadingCounter>1)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On game and main view were loaded, then hide splash screen
                            hideSplash();
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Init RapidFloatingActionButton and set click listeners on its buttons
     */
    private void setupFloatingMenu()
    {
        final RapidFloatingActionLayout rfaLayout =(RapidFloatingActionLayout) findViewById(R.id.activity_main_rfal);
        rfaBtn =(RapidFloatingActionButton) findViewById(R.id.activity_main_rfab);
        RapidFloatingActionContentLabelList rfaContent=new RapidFloatingActionContentLabelList(this);
        rfaContent.setOnRapidFloatingActionContentLabelListListener(new RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener()
        {
            @Override
            public void onRFACItemLabelClick(int i, RFACLabelItem rfacLabelItem){}

            @Override
            public void onRFACItemIconClick(int i, RFACLabelItem rfacLabelItem) {
                // Checking on which button was clicked
                switch (i)
                {
                    case 0:
                        SettingsUtils.RateApp(AndroidLauncher.this);
                        break;
                    case 1:
                        SettingsUtils.ShareApp(AndroidLauncher.this);
                        break;
                }
                rfaLayout.collapseContent();
            }
        });
        List<RFACLabelItem> items=new ArrayList<>();
        // Only this item gets an empty label. The wrapper values 0 and 1 match the item positions.
        items.add(new RFACLabelItem().setLabel("")
                .setResId(R.drawable.rate_icon_empty)
                .setIconNormalColor(ContextCompat.getColor(this, R.color.rating_fab_normal))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.rating_fab_pressed))
                .setWrapper(0));
        items.add(new RFACLabelItem().setResId(R.drawable.share_icon_empty)
                .setIconNormalColor(ContextCompat.getColor(this, R.color.share_fab_normal))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.share_fab_pressed))
                .setWrapper(1));
        // Shadow radius and vertical offset are 5 dp each, converted to pixels for this screen.
        rfaContent.setItems(items).setIconShadowRadius(ABTextUtil.dip2px(this, 5)).setIconShadowColor(0xff888888).setIconShadowDy(ABTextUtil.dip2px(this, 5));

        // The helper ties the layout, the button and the content together. Without it the button
        // has no menu to expand.
        new RapidFloatingActionHelper(this, rfaLayout, rfaBtn, rfaContent).build();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshed from the string resources on every resume, before the scene next uses it.
        GlobalUtils.LiveTimeString=getResources().getString(R.string.live);
        // Paired with the call in onPause so the analytics library sees activity sessions.
        YandexMetrica.onResumeActivity(this);
    }

    @Override
    protected void onPause()
    {
        YandexMetrica.onPauseActivity(this);
        super.onPause();
    }

    /**
     * Counts the scene as one half of the readiness condition. If weather has already arrived, the
     * counter passes 1 and the splash hides after 700 ms.
     */
    @Override
    public void onSceneLoaded()
    {
        // Same lock as the increment in onWeatherLoaded, since the scene and the weather callbacks
        // run on different threads.
        synchronized (this)
        {
            loadingCounter++;
        }
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Hide splash screen and retry button if weather information already loaded
                if (loadingCounter>1)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Hide splash screen once scene and weather information were loaded
                            hideSplash();
                        }
                    }, 700);
                }
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The client is connected before the view action starts, and onStop ends the action before
        // disconnecting, so each start has a matching end.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "AndroidLauncher Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.cat.weather.smart.forecast/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Must be built with the same values as in onStart, so end matches the action that start
        // began.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "AndroidLauncher Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.cat.weather.smart.forecast/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
