/*
 * Declares an empty subclass of ar that inherits everything.
 */
package com.cat.weather.smart.forecast;

import com.cat.ar;

public class BuildOpenedUserServ_ extends ar {

}
