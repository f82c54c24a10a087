/*
 * Declares an empty subclass of ap with no members.
 */
package com.cat.weather.smart.forecast;

import com.cat.ap;

public class Drive_AnimateMoveRec_ extends ap {
}
