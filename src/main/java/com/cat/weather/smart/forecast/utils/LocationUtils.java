package com.cat.weather.smart.forecast.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.cat.weather.smart.forecast.AndroidLauncher;

public class LocationUtils {

    /**
     * Starts location updates when a location provider is enabled. Otherwise opens the system
     * location settings; their result comes back to AndroidLauncher.onActivityResult.
     */
    public static void SettingsRequest(AndroidLauncher launcher, boolean weatherIsNeeded) {
        LocationManager manager = (LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            launcher.startLocationUpdates(weatherIsNeeded);
        } else {
            launcher.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    weatherIsNeeded ? AndroidLauncher.REQUEST_CHECK_SETTINGS : AndroidLauncher.REQUEST_CHECK_SETTINGS_NOT_NEED_WEATHER_UPDATE);
        }
    }
}
