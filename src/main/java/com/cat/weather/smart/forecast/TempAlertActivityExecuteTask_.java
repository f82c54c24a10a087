/*
 * Declares an empty subclass of an with no members.
 */
package com.cat.weather.smart.forecast;

import com.cat.an;

public class TempAlertActivityExecuteTask_ extends an
{

}
