/*
 * Reads and writes the app's settings in one private SharedPreferences file through static
 * accessors. The file handle is cached in a static field on the first call, so a Context passed
 * after that is not used to look it up. Every setter edits one or two keys and commits with apply,
 * which updates the in-memory values at once and writes to disk in the background. Getters fall
 * back to defaults when a key was never written: empty strings for the home and current-location
 * values, and true for both boolean flags.
 */
package com.cat.weather.smart.forecast.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cat.weather.smart.forecast.sqlite.HistoryEntity;

import java.util.Locale;

public class PreferencesManager {
    private static SharedPreferences Pref;
    public static final String APP_PREF = "WEATHER_PREF";
    public static final String UNITS_PREF = "UNITS";
    public static final String SAVED_CITIES_POSITION = "SAVEDCITIESPOS";
    public static final String SAVED_HOME_NAME = "SAVEDHOMENAME";
    public static final String SAVED_HOME_COORDINATES = "SAVEDHOMECOORDINATES";
    public static final String CURRENT_LOCATION_VALUE = "CURRENT_LOCATION_VALUE";
    public static final String IS_CURRENT_LOCATION = "IS_CURRENT_LOCATION";
    public static final String IS_FIRST_APP_OPENING = "IS_FIRST_APP_OPENING";

    private static SharedPreferences GetSharedPreferences(Context context) {
        if (Pref == null) {
            Pref = context.getSharedPreferences(PreferencesManager.APP_PREF, Context.MODE_PRIVATE);
        }
        return Pref;
    }

    public static void SaveGlobalTemperatureUnits(int units, Context context) {
        SharedPreferences.Editor editor = GetSharedPreferences(context).edit();
        editor.putInt(PreferencesManager.UNITS_PREF, units);
        editor.apply();
    }

    /**
     * Returns true until SetIsFirstAppOpening(false) has been stored, so a fresh install reads as
     * a first opening.
     */
    public static boolean IsFirstAppOpening(Context context) {
        return GetSharedPreferences(context).getBoolean(IS_FIRST_APP_OPENING, true);
    }

    public static void SetIsFirstAppOpening(boolean value, Context context) {
        SharedPreferences.Editor editor = GetSharedPreferences(context).edit();
        editor.putBoolean(IS_FIRST_APP_OPENING, value);
        editor.apply();
    }

    public static int GetUnits(Context context) {
        // US and Canadian locales default to units 0, all others to 1
        return GetSharedPreferences(context).getInt(PreferencesManager.UNITS_PREF,
                Locale.getDefault().equals(Locale.US) || Locale.getDefault().equals(Locale.CANADA) ? 0 : 1);
    }

    public static String GetHomeName(Context context) {
        return GetSharedPreferences(context).getString(PreferencesManager.SAVED_HOME_NAME, "");
    }

    public static String GetHomeCoordinates(Context context) {
        return GetSharedPreferences(context).getString(PreferencesManager.SAVED_HOME_COORDINATES, "");
    }

    /**
     * Writes the name and one comma-joined coordinate string; for example, lat "55.75" and lon
     * "37.61" become "55.75,37.61". GetHomeCoordinates hands that joined string back as is.
     */
    public static void SaveHomeCoordinates(HistoryEntity entity, Context context) {
        SharedPreferences.Editor editor = GetSharedPreferences(context).edit();
        editor.putString(PreferencesManager.SAVED_HOME_NAME, entity.city);
        editor.putString(PreferencesManager.SAVED_HOME_COORDINATES, entity.lat + "," + entity.lon);
        editor.apply();
    }

    public static String GetCurrentLocationValue(Context context) {
        return GetSharedPreferences(context).getString(PreferencesManager.CURRENT_LOCATION_VALUE, "");
    }

    public static void SetCurrentLocationValue(String value, Context context) {
        SharedPreferences.Editor editor = GetSharedPreferences(context).edit();
        editor.putString(PreferencesManager.CURRENT_LOCATION_VALUE, value);
        editor.apply();
    }

    /**
     * Defaults to true, so current location is the assumed mode until false is saved.
     */
    public static boolean IsCurrentLocation(Context context) {
        return GetSharedPreferences(context).getBoolean(PreferencesManager.IS_CURRENT_LOCATION, true);
    }

    public static void SetIsCurrentLocation(boolean value, Context context) {
        SharedPreferences.Editor editor = GetSharedPreferences(context).edit();
        editor.putBoolean(PreferencesManager.IS_CURRENT_LOCATION, value);
        editor.apply();
    }

}
