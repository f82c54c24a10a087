/*
 * Fetches location and weather data over HTTP and turns the JSON replies into values for the game.
 * A forecast can be requested from a city and country, which are first resolved to coordinates, or
 * from a location found from the device's network address; both routes end in
 * GetWeatherByGeoCoordinates. That method also stores the latitude and the current season in
 * GlobalUtils, then reports either parsed WeatherEntity lists or the failure to the
 * WeatherListener. Suggestion lookups and the English place-name lookup are separate, synchronous
 * helpers. Every request blocks the calling thread until the reply is read.
 */
package com.weather.catforecast.networkutils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.weather.catforecast.GlobalUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Utils {

    public static final String FORECAST_APIKEY = "YOUR_FORECAST_API_KEY";
    public static final String GEO_DECODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
    public static final String GEO_BY_CITY_URL = "http://nominatim.openstreetmap.org/search?";
    public static final String CITY_SUGGESTIONS_URL = "http://gd.geobytes.com/AutoCompleteCity?q=";

    private static WeatherListener Listener;

    /**
     * Returns a search URL, not coordinates. Both parts are URL-encoded as UTF-8, so "New York"
     * becomes "New+York", and the reply is requested as JSON.
     */
    public static String GetCityCoordinates(String city, String country) throws UnsupportedEncodingException {
        return GEO_BY_CITY_URL + "city=" + URLEncoder.encode(city, "UTF-8") + "&country=" + URLEncoder.encode(country, "UTF-8") + "&format=json";
    }

    /**
     * The typed text is URL-encoded, so a partial name such as "san fr" is sent as "san+fr".
     */
    public static String GetCitySuggestionUrl(String sequence) throws UnsupportedEncodingException {
        return CITY_SUGGESTIONS_URL + URLEncoder.encode(sequence, "UTF-8");
    }

    /**
     * latLon is appended without encoding, so it must already be a "lat,lon" pair such as
     * "40.7,-74.0".
     */
    public static String BuildForecastUrl(String latLon) {
        return "https://api.forecast.io/forecast/" + FORECAST_APIKEY + "/" + latLon;
    }

    /**
     * Return locality address
     *
     * @param latLon
     * @return
     */
    public static String GetEnglishLocaleLocation(String latLon) throws Exception {
        String address = null;
        String appelUrl = Utils.GEO_DECODE_URL + latLon + "&language=en";
        String json = Utils.HttpGet(appelUrl);
        JsonReader jsonReader = new JsonReader();
        JsonValue jsonResponse = jsonReader.parse(json);
        JsonValue address_components = jsonResponse.get("results").get(0).get("address_components");
        // Walks the address components in order and keeps the long name of the first one whose
        // type list contains "locality"; the check after the inner loop ends the outer loop as
        // soon as one is found.
        for (int j = 0; j < address_components.size; j++) {
            JsonValue types = address_components.get(j).get("types");
            for (int k = 0; k < types.size; k++) {
                String type = types.getString(k);
                if (type.equals("locality")) {
                    address = address_components.get(j).getString("long_name");
                    break;
                }
            }
            if (address != null) {
                break;
            }
        }
        // Null when no component is a locality; network and parse errors are thrown to the caller.
        return address;
    }

    public static void GetWeatherByCity(String city, String country, WeatherListener listener) {
        try {
            String appelUrl = GetCityCoordinates(city, country);
            String json = HttpGet(appelUrl);
            JsonReader jsonReader = new JsonReader();
            // Only the first search result is used.
            JsonValue jsonResponse = jsonReader.parse(json).get(0);
            String lat = jsonResponse.getString("lat");
            String lon = jsonResponse.getString("lon");
            // The service returns the coordinates as strings, and they are joined unchanged into
            // the "lat,lon" form that the forecast request expects.
            GetWeatherByGeoCoordinates(listener, lat + "," + lon);
        } catch (Throwable throwable) {
            PrintThrowable(throwable);
            // No coordinates were resolved at this point, so the failure is reported with null.
            listener.onLoadingFailed(throwable, null);
        }
    }

    public static void GetDefaultWeather(WeatherListener listener) {
        // GetDefaultCoordinates calls onDefaultLocationDetected before it returns. If it fails it
        // returns null; the split in GetWeatherByGeoCoordinates then throws, and the listener
        // receives onLoadingFailed with null coordinates.
        GetWeatherByGeoCoordinates(listener, GetDefaultCoordinates(listener), false);
    }

    public static void GetDefaultWeather(WeatherListener listener, boolean widget) {
        GetWeatherByGeoCoordinates(listener, GetDefaultCoordinates(listener), widget);
    }

    public static void GetWeatherByGeoCoordinates(WeatherListener listener, String latLon) {
        GetWeatherByGeoCoordinates(listener, latLon, false);
    }

    /**
     * Invoke listener with full weather data
     *
     * @param latLon   string latitude longitude
     * @param listener when data is loaded, or the exception is thrown
     */
    public static void GetWeatherByGeoCoordinates(WeatherListener listener, String latLon, boolean widget) {
        // With a null listener nothing is fetched and nothing is reported.
        if (listener != null) {
            try {
                String[] latLonArr = latLon.split(",");
                float lat = Float.parseFloat(latLonArr[0]);
                // Latitude and season are updated before the request, so GlobalUtils holds the new
                // values even if the forecast fetch then fails.
                GlobalUtils.SetLatitude(lat);
                GlobalUtils.SetCurrentSeason(System.currentTimeMillis());
                Listener = listener;
                String appelUrl = BuildForecastUrl(latLon);
                String json = HttpGet(appelUrl);
                JsonReader jsonReader = new JsonReader();
                JsonValue jsonResponse = jsonReader.parse(json);
                String timeZone = jsonResponse.getString("timezone");
                JsonValue currentlyWeather = jsonResponse.get("currently");
                ArrayList<WeatherEntity> hourlyForecast = new ArrayList<>();
                JsonValue hourlyForecastList = jsonResponse.get("hourly").get("data");
                // Hourly entries keep their single temperatures, while daily entries are built
                // with isWeekType true and average their minimum and maximum.
                for (int i = 0; i < hourlyForecastList.size; i++) {
                    hourlyForecast.add(new WeatherEntity(hourlyForecastList.get(i), false));
                }
                ArrayList<WeatherEntity> dailyForecast = new ArrayList<>();
                JsonValue dailyForecastList = jsonResponse.get("daily").get("data");
                for (int i = 0; i < dailyForecastList.size; i++) {
                    dailyForecast.add(new WeatherEntity(dailyForecastList.get(i), true));
                }
                listener.onWeatherLoaded(timeZone, new WeatherEntity(currentlyWeather, false), hourlyForecast, dailyForecast);
            } catch (Throwable throwable) {
                PrintThrowable(throwable);
                // The requested coordinates are passed back with the error.
                listener.onLoadingFailed(throwable, latLon);
            }
        }
    }

    /**
     * Builds initials from space-separated words. For example, "new south wales" gives "NSW".
     */
    public static String GetCapitals(String input) {
        String[] tokens = input.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            // Repeated spaces produce empty tokens, which are skipped.
            if (token.isEmpty()) continue;
            sb.append(Character.toUpperCase(token.charAt(0)));
        }
        return sb.toString();
    }

    public static String GetDefaultCoordinates(WeatherListener listener) {
        String latLon = null;
        try {
            String appelUrl = "http://ip-api.com/json";
            String json = HttpGet(appelUrl);
            JsonReader jsonReader = new JsonReader();
            JsonValue jsonResponse = jsonReader.parse(json);
            String lat = jsonResponse.getString("lat");
            String lon = jsonResponse.getString("lon");
            // The label is the city, the region's initials and the country. For example, a region
            // of "New South Wales" appears as "NSW".
            String location = jsonResponse.getString("city") + ", " + GetCapitals(jsonResponse.getString("regionName")) + ", " + jsonResponse.getString("country");
            // The listener is told about the location before the coordinates are returned, and the
            // last argument is always true here.
            listener.onDefaultLocationDetected(location, lat, lon, true);
            latLon = lat + "," + lon;
        } catch (Exception e) {
            Utils.PrintThrowable(e);
            e.printStackTrace();
        }
        return latLon;
    }

    public static void GetSuggestions(String sequence, CitySeggestionListener suggestionsListener) {
        try {
            String appelUrl = GetCitySuggestionUrl(sequence);
            String json = HttpGet(appelUrl);
            JsonReader jsonReader = new JsonReader();
            JsonValue jsonResponse = jsonReader.parse(json);
            ArrayList<String> citiesArray = new ArrayList<>();
            for (int i = 0; i < jsonResponse.size; i++) {
                // Empty entries are dropped, and the listener is called only when at least one
                // name remains. On errors nothing is reported to the listener.
                if (jsonResponse.get(i).toString().length() > 0) {
                    citiesArray.add((jsonResponse.get(i)).toString());
                }
            }
            if (!citiesArray.isEmpty()) {
                suggestionsListener.onReceived(citiesArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Http Get for specific url
     *
     * @param stringUrl
     * @return
     * @throws Exception
     */
    public static String HttpGet(String stringUrl) throws Exception {
        StringBuilder chaine = new StringBuilder();
        stringUrl = new String(stringUrl.getBytes(), "UTF8");
        URL url = new URL(stringUrl);
        // When the "weather.server" system property is set, the same path and query are sent to
        // that base address instead of the original host.
        if (System.getProperty("weather.server") != null) url = new URL(System.getProperty("weather.server") + url.getFile());
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        // The connection times out after 20 seconds. If opening the input stream throws, the
        // exception reaches the caller.
        urlConnection.setConnectTimeout(20000);
        InputStream inputStream = urlConnection.getInputStream();
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                // Lines are joined without separators, which leaves JSON intact.
                chaine.append(line);
            }
        } finally {
            // The reader is closed and the connection released even when reading fails.
            rd.close();
            urlConnection.disconnect();
        }
        return chaine.toString();
    }

    /**
     * Printf throwable
     *
     * @param e
     */
    public static void PrintThrowable(Throwable e) {
        // Writes the full stack trace to the libGDX log. Any failure while logging is swallowed so
        // that reporting an error cannot throw.
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            Gdx.app.log("TAG", stringWriter.toString());
        } catch (Throwable ignore) {
        }
    }

}
