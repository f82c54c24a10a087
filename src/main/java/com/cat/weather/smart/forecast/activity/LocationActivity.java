/*
 * Runs the location-picking screen. Saved cities from SqliteDbController fill a list, a toggle
 * switches current-location mode, and a search box offers suggestions. Suggestions come from
 * Places autocomplete when mGoogleApiClient is connected and from Utils.GetSuggestions otherwise.
 * The selected index lives in the static AndroidLauncher.CurrentCityPosition, which is shared with
 * the launcher; when it is -1, notifyLayout is shaded and the toggle starts a default weather
 * update. List picks and searches hand coordinates to AndroidLauncher.GetInstance() and
 * Utils.GetWeatherByGeoCoordinates on background threads, so the launcher instance must exist
 * while this screen is used.
 */
package com.cat.weather.smart.forecast.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cat.weather.smart.forecast.AndroidLauncher;
import com.cat.weather.smart.forecast.R;
import com.cat.weather.smart.forecast.sqlite.HistoryEntity;
import com.cat.weather.smart.forecast.sqlite.SqliteDbController;
import com.cat.weather.smart.forecast.utils.LocationUtils;
import com.cat.weather.smart.forecast.utils.PreferencesManager;
import com.cat.weather.smart.forecast.view.CitiesAdapter;
import com.cat.weather.smart.forecast.view.SuggestionAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.weather.catforecast.networkutils.CitySeggestionListener;
import com.weather.catforecast.networkutils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Assigned in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction.
     */
    private static LocationActivity object;

    /**
     * Returns the live instance or null, so callers must check for null before using it.
     */
    public static LocationActivity GetInstance(){
        return object;
    }

    /**
     * Its background shows whether CurrentCityPosition is -1; invalidateListView needs it assigned
     * first.
     */
    private View notifyLayout;
    private Typeface vertexio;
    private AutoCompleteTextView searchView;
    /**
     * Stays null until the first populateSuggestions; after that, the editor action searches its
     * first item instead of the typed text.
     */
    private SuggestionAdapter suggestionsAdapter;
    /**
     * Connected in onCreate and onStart and disconnected in onStop; isConnected() picks the
     * suggestion source in the text watcher.
     */
    private GoogleApiClient mGoogleApiClient;
    private ToggleButton toggleButton;
    private TextView currentLocationLabel;

    private ListView listView;
    /**
     * Replaced with a new adapter on every invalidateListView call.
     */
    private CitiesAdapter citiesAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPauseActivity in onPause so YandexMetrica sees the session start and end.
        YandexMetrica.onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        YandexMetrica.onPauseActivity(this);
        super.onPause();
    }

    @Override
    public void onDestroy(){
        // Drops the static reference so GetInstance never returns a destroyed activity.
        object = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Must run before invalidateListView and the list click handler, both of which read
        // SqliteDbController.GetCities().
        SqliteDbController.Init(this);
        object = this;
        vertexio =  Typeface.createFromAsset(getAssets(), "vertexio.otf");
        // Keeps the keyboard hidden on entry; it is shown only by the floating button.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // onStart calls connect again; onStop is the matching disconnect.
        mGoogleApiClient.connect();
        listView = (ListView) findViewById(R.id.locationsList);

        // The position indexes the same GetCities list the adapter was built from, so it is
        // stored, the list is redrawn, and then the entity at that index is read.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSavedCitiesPosition(position);
                invalidateListView();
                final HistoryEntity entity = SqliteDbController.GetCities().get(getCitiesPosition());
                AndroidLauncher.GetInstance().checkLocationIconVisibility(entity.city);
                // Launcher notification and the weather request run off the UI thread; coordinates
                // go as one "lat,lon" string, e.g. "55.7,37.6".
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidLauncher.GetInstance().onDefaultLocationDetected(entity.city, entity.lat, entity.lon, false);
                        Utils.GetWeatherByGeoCoordinates(AndroidLauncher.GetInstance(), entity.lat+","+entity.lon);
                    }
                }).start();
            }
        });

        notifyLayout = findViewById(R.id.notifyLayout);
        // Called only after notifyLayout is found, because invalidateListView sets its background.
        invalidateListView();

        currentLocationLabel = (TextView)findViewById(R.id.currentLocationLabel);
        // Shows the stored current-location value when current-location mode is on, otherwise the
        // home name.
        invalidateHomeLabel(PreferencesManager.IsCurrentLocation(this)? PreferencesManager.GetCurrentLocationValue(this) :
                PreferencesManager.GetHomeName(this));

        searchView = (AutoCompleteTextView)findViewById(R.id.searchView);
        searchView.setSingleLine(true);

        // Hides the keyboard and clears focus so the search box does not grab input when the
        // screen opens.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        searchView.clearFocus();

        findViewById(R.id.floatingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.requestFocus();
                searchView.setCursorVisible(true);
                // Shows the soft keyboard 200 ms after the focus request instead of in the same
                // call.
                searchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(searchView, 0);
                    }
                },200);
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either a hardware Enter key-down or the IME search action; any other
                // action returns false and keeps default handling.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) ||
                        actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String searchString=null;
                    // Once suggestions exist, the top suggestion wins over the typed text. Without
                    // suggestions the text needs at least 3 characters: "Ro" searches nothing,
                    // "Rom" calls performSearch("Rom").
                    if(suggestionsAdapter!=null){
                        searchString = suggestionsAdapter.getFirstItem();
                    }else{
                        if(searchView.getText().length()>2){
                            searchString = searchView.getText().toString();
                        }
                    }

                    if(searchString!=null){
                        performSearch(searchString);
                    }

                    // Reports the action as consumed even when no search string was found.
                    return true;
                }
                return false;
            }
        });

        toggleButton = (ToggleButton)findViewById(R.id.toggleButton);
        // Set before the change listener is attached, so this initial state does not trigger it.
        toggleButton.setChecked(PreferencesManager.IsCurrentLocation(this));
        final TextView currentLocationView = (TextView)findViewById(R.id.currentLocationView);
        // Full white when current-location mode is on, semi-transparent white when off.
        currentLocationView.setTextColor(PreferencesManager.IsCurrentLocation(this)? Color.WHITE : Color.parseColor("#55FFFFFF") );
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning it on asks LocationUtils for location settings; turning it off reverts
                // the label to the home name.
                if(isChecked){
                    AndroidLauncher.GetInstance().setToggleClicked();
                    LocationUtils.SettingsRequest(AndroidLauncher.GetInstance(), false);
                    currentLocationView.setTextColor(Color.WHITE);
                }else{
                    invalidateHomeLabel(PreferencesManager.GetHomeName(LocationActivity.this));
                    currentLocationView.setTextColor(Color.parseColor("#55FFFFFF"));
                }

                // The preference is saved in both branches, after the label and colour updates.
                PreferencesManager.SetIsCurrentLocation(isChecked, LocationActivity.this);
                // Only when no saved city is selected does the toggle refresh default weather.
                if(getCitiesPosition()==-1){
                    AndroidLauncher.GetInstance().startDefaultWeatherUpdate(true);
                }
            }
        });

        findViewById(R.id.currentLocationLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws the list afterwards so its highlighting reflects CurrentCityPosition.
                AndroidLauncher.GetInstance().startDefaultWeatherUpdate(false);
                invalidateListView();
            }
        });

        searchView.setTypeface(vertexio);
        searchView.setDropDownBackgroundDrawable(new ColorDrawable(Color.parseColor("#a11937")));
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Queries start at 3 characters; shorter text leaves the current suggestions
                // untouched.
                if(s.length()>2){
                    AutocompleteFilter mAutocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(5).build();
                    // Uses Places when connected; otherwise falls back to Utils.GetSuggestions on
                    // a worker thread.
                    if(mGoogleApiClient.isConnected()){
                        PendingResult<AutocompletePredictionBuffer> result =  Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, s.toString(), null,
                                mAutocompleteFilter);
                        result.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                            @Override
                            public void onResult(@NonNull AutocompletePredictionBuffer autocompletePredictions) {
                                final ArrayList<String> list = new ArrayList<String>();
                                int i = 0;
                                // Keeps at most 5 predictions; toString drops the bold span and
                                // leaves plain primary text.
                                for (AutocompletePrediction prediction : autocompletePredictions) {
                                    if(i>=5){
                                        break;
                                    }
                                    list.add(prediction.getPrimaryText(new StyleSpan(Typeface.BOLD)).toString());
                                    i++;
                                }
                                // Released after the strings are copied out, since the prediction
                                // buffer must not be read after release.
                                autocompletePredictions.release();

                                populateSuggestions(list);
                            }
                        });
                    }else{
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.GetSuggestions(s.toString(), new CitySeggestionListener() {
                                    @Override
                                    public void onReceived(final ArrayList<String> data) {
                                        // Posts the result to the UI thread before views are
                                        // touched.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                populateSuggestions(data);
                                            }
                                        });
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * CompoundButton.setChecked notifies the change listener when the state actually changes, so
     * this can run the toggle handler.
     */
    public void checkTogle(boolean value){
        toggleButton.setChecked(value);
    }

    public void invalidateHomeLabel(String value){
        currentLocationLabel.setText(value);
    }

    /**
     * Shades notifyLayout when the position is -1 and clears it otherwise, then builds a fresh
     * adapter from GetCities and the current position.
     */
    public void invalidateListView(){

        if(getCitiesPosition()==-1){
            notifyLayout.setBackgroundResource(R.drawable.shade_plane);
        }
        else{
            notifyLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        citiesAdapter = new CitiesAdapter(this, getCitiesAsArray(), getCitiesPosition());
        listView.setAdapter(citiesAdapter);
    }

    private ArrayList<HistoryEntity> getCitiesAsArray(){
        return SqliteDbController.GetCities();
    }

    /**
     * Reads the static index shared with AndroidLauncher; performSearch writes it from a
     * background thread.
     */
    private int getCitiesPosition(){
        return AndroidLauncher.CurrentCityPosition;
    }

    private void setSavedCitiesPosition(int position){
        AndroidLauncher.CurrentCityPosition = position;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();

    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Replaces both the adapter and the item-click listener on each call with new data.
     */
    private void populateSuggestions(ArrayList<String> data){
        suggestionsAdapter = new SuggestionAdapter(this, R.layout.search_item, data);
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String location = (String) searchView.getAdapter().getItem(position);
                // The footer row searches for the suggestion right above it
                if(location.equals("1_footer")){
                    try{
                        // When the footer is the first row, getItem(-1) throws, location becomes
                        // null and nothing is searched.
                        location = (String) searchView.getAdapter().getItem(position-1);
                    }catch (Exception e){
                        location = null;
                    }
                }

                if(location !=null  ){
                    performSearch(location);
                }
            }
        });
        searchView.setAdapter(suggestionsAdapter);
        searchView.showDropDown();
    }

    /**
     * Geocodes the name to at most one address on a worker thread. On a match it requests weather,
     * sets the position to 0 and passes the typed name plus coordinates as strings to the
     * launcher. No match does nothing, and an IOException is reported to YandexMetrica.
     */
    private void performSearch(final String location){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Geocoder geocoder = new Geocoder(AndroidLauncher.GetInstance());
                    try {
                        List<Address> addresses = geocoder.getFromLocationName(location, 1);
                        if(addresses != null && addresses.size() > 0){
                            double latitude = addresses.get(0).getLatitude();
                            double longitude = addresses.get(0).getLongitude();
                            Utils.GetWeatherByGeoCoordinates(AndroidLauncher.GetInstance(), latitude+","+longitude);
                            setSavedCitiesPosition(0);
                            AndroidLauncher.GetInstance().onDefaultLocationDetected(location, Double.toString(latitude), Double.toString(longitude), false);

                        }
                    } catch (IOException e) {
                        YandexMetrica.reportError("geocoder error", e);
                    }
                }
            }).start();
        // Runs immediately on the calling thread without waiting for the geocode; any exception
        // from hideLocatioIcon, including a null launcher, is ignored.
        try{
            AndroidLauncher.GetInstance().hideLocatioIcon();
        }catch (Exception ex){}
        searchView.dismissDropDown();
    }


    /**
     * The three connection callbacks only log; a failed or suspended client just leads to the
     * Utils.GetSuggestions fallback.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("TAG", "GPS connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("TAG", "GPS suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("TAG", "GPS failed");
    }




    @Override
    public void onBackPressed() {
        // Exceptions from finishing are swallowed; the custom transition is applied after super
        // returns.
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.open_search, R.anim.close_search);
        }catch (Exception ex){}
    }

    /**
     * Takes a View so it fits a click-handler signature, and reuses onBackPressed for the same
     * transition.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }
}
