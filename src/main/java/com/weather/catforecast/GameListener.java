package com.weather.catforecast;

/**
 * Used to notify if scene loaded
 */
public interface GameListener {

    /**
     * Static scene loaded handler
     */
    void onSceneLoaded();

}
