/*
 * Mutable holder for one saved location row: id, city, latitude, longitude.
 */
package com.cat.weather.smart.forecast.sqlite;

public class HistoryEntity {
    public String id;
    public String city;
    public String lat;
    public String lon;
}
