/*
 * Sun layers scaled 1.5 at either edge of the arc and 1.0 at its top, the reverse of the moon.
 */
package com.weather.catforecast.sprites;

public class Sun extends AbstractSkyBody {

    @Override
    protected String getFirstResource() {
        return "sun_layer_01.png";
    }

    @Override
    protected String getSecondResource() {
        return "sun_layer_02.png";
    }

    @Override
    protected float getScale(float percentage) {
        return 1 + Math.abs(percentage - 0.5f);
    }
}
