/*
 * Moon layers whose scale peaks at 1.5 at the middle of the arc and falls to 1.0 at either edge.
 */
package com.weather.catforecast.sprites;

public class Moon extends AbstractSkyBody {

    @Override
    protected String getFirstResource() {
        return "moon_layer_1.png";
    }

    @Override
    protected String getSecondResource() {
        return "moon_layer_2.png";
    }

    @Override
    protected float getScale(float percentage) {
        return 1.5f - Math.abs(percentage - 0.5f);
    }
}
