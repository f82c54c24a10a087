package com.weather.catforecast.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cat.weather.smart.forecast.AndroidLauncher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

/**
 * Stands in for the device around the app under Robolectric: the stand-in server with Utils pointed
 * at it, the location providers' fix, and a launch with the GL surface ready (GlThread).
 */
public final class Device {
    private static StandInServer server;

    private Device() {
    }

    /** Starts the stand-in server once and points Utils at it. */
    public static String serveWeather() throws IOException {
        if (server == null) server = StandInServer.start(0);
        System.setProperty("weather.server", server.url());
        return server.url();
    }

    /** The location providers report a fix at these coordinates. */
    public static void fix(Context context, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Launches AndroidLauncher from the home screen and brings its GL surface up. */
    public static ActivityController<AndroidLauncher> launch() {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        GlThread.surfaceReady(controller.get(), 1080, 1920);
        return controller;
    }
}
