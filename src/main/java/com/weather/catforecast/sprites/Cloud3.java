/*
 * Faint, slow cloud layer with speedAccelerator 0.25 and alpha 0.5, drifting about 0.028 pixels
 * per render call with no wind.
 */
package com.weather.catforecast.sprites;

public class Cloud3 extends AbstractCloud {

    public static final String RAIN_CLOUD = "cloud_3_rain.png";
    public static final String WARM_CLOUD = "cloud_3_warm.png";

    /**
     * Static factory that only forwards to the constructor.
     */
    public static Cloud3 CreateNewCloud(int positionY, int type) {
        return new Cloud3(positionY, type);
    }

    public Cloud3(int positionY, int forecastCategory) {
        super(positionY, forecastCategory);
        speedAccelerator = 0.25f;
        alpha = 0.5f;
    }

    @Override
    public String getRainCloud() {
        return RAIN_CLOUD;
    }

    @Override
    public String getWarmCloud() {
        return WARM_CLOUD;
    }

}
