package com.weather.catforecast.networkutils;

import java.util.ArrayList;

public interface WeatherListener {

    /**
     * Invoke when weather is retrieved and parsed
     *
     * @param TimeZone        time zone of the forecast location
     * @param currentWeather  current day weather
     * @param hourlyForecast  hourly forecast
     * @param dailyForecast   daily forecast
     */
    void onWeatherLoaded(String TimeZone, WeatherEntity currentWeather, ArrayList<WeatherEntity> hourlyForecast, ArrayList<WeatherEntity> dailyForecast);

    /**
     * Call if some error happened
     *
     * @param throwable useful information of error
     * @param latLon    initial coordinates
     */
    void onLoadingFailed(Throwable throwable, String latLon);

    /**
     * Detect default location when application is first launching
     */
    void onDefaultLocationDetected(String city, String lat, String lon, boolean isFirstLaunch);
}
