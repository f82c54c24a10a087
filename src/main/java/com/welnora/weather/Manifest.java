/*
 * Names one custom messaging permission string used by the app.
 */
package com.welnora.weather;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cat.weather.smart.forecast.permission.C2D_MESSAGE";
    }
}
