/*
 * Holds one weather reading built from a forecast JSON object, covering the current conditions,
 * one hour or one day. Each field is read through a helper that falls back to a default when the
 * key is absent. Temperatures are stored in Fahrenheit and in Celsius, and getTemperature picks
 * one of the two from the unit setting in GlobalUtils.
 */
package com.weather.catforecast.networkutils;

import com.badlogic.gdx.utils.JsonValue;
import com.weather.catforecast.GlobalUtils;

public class WeatherEntity {

    public long time;
    public long sunsetTime;
    public long sunriseTime;

    private float temperatureF;
    private float apparentTemperatureF;
    private float dewPointTemperatureF;

    private float temperatureC;
    private float apparentTemperatureC;
    private float dewPointTemperatureC;

    public String icon;

    public float precip;
    public float humidity;
    public float windSpeed;
    public int windBearing;
    public float visibility;
    public float cloudCover;
    public float pressure;
    public float ozone;

    public WeatherEntity(JsonValue jsonValue, boolean isWeekType) {
        parseJson(jsonValue, isWeekType);
    }

    /**
     * Return value by key
     *
     * @param ob
     * @param key
     * @param valueDefault
     * @return
     */
    private float getFloatValue(JsonValue ob, String key, float valueDefault) {
        // The helpers return the given default when the library throws IllegalArgumentException
        // for a missing key, so a missing key never ends parsing.
        try {
            valueDefault = ob.getFloat(key);
        } catch (IllegalArgumentException ignore) {
        }
        return valueDefault;
    }

    private long getLongValue(JsonValue ob, String key, long valueDefault) {
        try {
            valueDefault = ob.getInt(key);
        } catch (IllegalArgumentException ignore) {
        }
        return valueDefault;
    }

    private int getIntValue(JsonValue ob, String key, int valueDefault) {
        try {
            valueDefault = ob.getInt(key);
        } catch (IllegalArgumentException ignore) {
        }
        return valueDefault;
    }

    private String getStringValue(JsonValue ob, String key, String valueDefault) {
        try {
            valueDefault = ob.getString(key);
        } catch (IllegalArgumentException ignore) {
        }
        return valueDefault;
    }

    /**
     * Return actual temperature
     *
     * @return
     */
    public int getTemperature() {
        // The cast truncates toward zero. For example, 15.56 °C becomes 15.
        return (int) (GlobalUtils.IsAmericanUnits() ? temperatureF : temperatureC);
    }

    private float getMiddleValue(float a, float b) {
        return (a + b) / 2;
    }

    /**
     * Parse weather json
     *
     * @param ob
     */
    private void parseJson(JsonValue ob, boolean isWeekType) {
        // Times arrive in seconds and are stored in milliseconds, so a missing time becomes -1000.
        time = getLongValue(ob, "time", -1) * 1000;
        sunsetTime = getLongValue(ob, "sunsetTime", -1) * 1000;
        sunriseTime = getLongValue(ob, "sunriseTime", -1) * 1000;
        icon = getStringValue(ob, "icon", null);
        if (isWeekType) {
            // Daily entries store the mean of the minimum and maximum. For example, 50 and 70 give
            // 60 °F. A missing side counts as -300, so a maximum of 70 alone gives -115.
            temperatureF = getMiddleValue(getFloatValue(ob, "temperatureMin", -300), getFloatValue(ob, "temperatureMax", -300));
            apparentTemperatureF = getMiddleValue(getFloatValue(ob, "apparentTemperatureMin", -300), getFloatValue(ob, "apparentTemperatureMax", -300));
        } else {
            temperatureF = getFloatValue(ob, "temperature", -300);
            apparentTemperatureF = getFloatValue(ob, "apparentTemperature", -300);
        }
        precip = getFloatValue(ob, "precipProbability", 0);
        dewPointTemperatureF = getFloatValue(ob, "dewPoint", -300);
        // The Fahrenheit to Celsius conversion uses 5/9. For example, 60 °F gives (60 - 32) ×
        // 0.5555556 ≈ 15.56 °C, and the -300 default gives about -184.4.
        temperatureC = (temperatureF - 32) * 0.5555556F;
        apparentTemperatureC = (apparentTemperatureF - 32) * 0.5555556F;
        dewPointTemperatureC = (dewPointTemperatureF - 32) * 0.5555556F;
        humidity = getFloatValue(ob, "humidity", -1);
        windSpeed = getFloatValue(ob, "windSpeed", -1) / 5.7599998F;
        windBearing = getIntValue(ob, "windBearing", -1);
        visibility = getFloatValue(ob, "visibility", -1);
        cloudCover = getFloatValue(ob, "cloudCover", -1);
        pressure = getFloatValue(ob, "pressure", -1);
        ozone = getFloatValue(ob, "ozone", -1);
    }


}
