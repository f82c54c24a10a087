/*
 * Callback that receives the list of city names found by a suggestion lookup.
 */
package com.weather.catforecast.networkutils;

import java.util.ArrayList;

public interface CitySeggestionListener {
    void onReceived(ArrayList<String> suggestions);
}
