/*
 * Slow cloud layer with speedAccelerator 0.25 like Cloud3 but alpha 0.6, drifting about 0.028
 * pixels per call with no wind.
 */
package com.weather.catforecast.sprites;

public class Cloud4 extends AbstractCloud {

    public static final String RAIN_CLOUD = "cloud_4_rain.png";
    public static final String WARM_CLOUD = "cloud_4_warm.png";


    /**
     * Static factory that only forwards to the constructor.
     */
    public static Cloud4 CreateNewCloud(int positionY, int type) {
        return new Cloud4(positionY, type);
    }

    public Cloud4(int positionY, int forecastCategory) {
        super(positionY, forecastCategory);
        speedAccelerator = 0.25f;
        alpha = 0.6f;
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
