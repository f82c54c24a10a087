/*
 * Small text helpers: upper-casing a string and mapping a wind speed to a localized descriptive
 * label.
 */
package com.cat.weather.smart.forecast.utils;

import android.content.res.Resources;

import com.cat.weather.smart.forecast.R;
import com.weather.catforecast.networkutils.WeatherEntity;

public class TextCharUtils {

    /**
     * Upper-cases char by char with Character.toUpperCase; an empty input returns an empty string.
     */
    public static String GetCapsString(String string) {
        String newString = "";
        for (int i = 0; i < string.length(); i++) {
            newString = newString + Character.toUpperCase(string.charAt(i));
        }
        return newString;
    }

    /**
     * The summary depends only on the item's wind speed.
     */
    public static String GetSummary(WeatherEntity item, Resources resources) {
        return GetWindSpeedSummary(item.windSpeed, resources);
    }

    /**
     * Picks the first band whose upper bound exceeds the speed. For example, 5.0 is not below 3.3
     * but is below 7.9, which gives the moderate breeze string; 20.7 and above give the storm
     * string.
     */
    public static String GetWindSpeedSummary(float windSpeed, Resources resources) {
        String summary;
        if (windSpeed < 0.3) {
            summary = resources.getString(R.string.wind_calm);
        } else if (windSpeed < 3.3) {
            summary = resources.getString(R.string.wind_light_breeze);
        } else if (windSpeed < 7.9) {
            summary = resources.getString(R.string.wind_moderate_breeze);
        } else if (windSpeed < 13.8) {
            summary = resources.getString(R.string.wind_strong_breeze);
        } else if (windSpeed < 20.7) {
            summary = resources.getString(R.string.wind_fresh_gale);
        } else {
            summary = resources.getString(R.string.wind_storm);
        }
        return summary;
    }
}
