package com.cat.weather.smart.forecast.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cat.weather.smart.forecast.R;

public class SettingsUtils {

    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the app's page in the store.
     */
    public static void RateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + activity.getPackageName())));
    }

    /**
     * Opens a share chooser with a text naming the app and its store link.
     */
    public static void ShareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + STORE_URL + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.app_name)));
    }
}
