package com.weather.catforecast.standin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's geocoder: answers from StandInServer's city table, so a searched name
 * ("Tokyo" or "Tokyo, Tokyo, Japan") resolves to its city's coordinates and coordinates to the
 * nearest city.
 */
@Implements(Geocoder.class)
public class StandInGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        found.add(address(StandInServer.nearest(latitude, longitude)));
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        String name = locationName.split(",")[0].trim();
        List<Address> found = new ArrayList<>();
        for (StandInServer.City city : StandInServer.CITIES) {
            if (city.name().equalsIgnoreCase(name) && found.size() < maxResults) found.add(address(city));
        }
        return found;
    }

    private static Address address(StandInServer.City city) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(city.name());
        address.setAdminArea(city.region());
        address.setCountryName(city.country());
        address.setLatitude(city.lat());
        address.setLongitude(city.lon());
        return address;
    }
}
