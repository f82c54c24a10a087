// Stand-in for the YandexMetrica analytics SDK: nothing is sent anywhere, each report is only logged.
package com.yandex.metrica;

import android.app.Activity;
import android.util.Log;

public final class YandexMetrica
{
    private static final String TAG = "Metrica";

    private YandexMetrica()
    {
    }

    public static void reportError(String message, Throwable error)
    {
        Log.e(TAG, message, error);
    }

    public static void reportEvent(String eventName)
    {
        Log.i(TAG, eventName);
    }

    public static void onResumeActivity(Activity activity)
    {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPauseActivity(Activity activity)
    {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
