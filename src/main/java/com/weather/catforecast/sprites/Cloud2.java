/*
 * Cloud layer with speedAccelerator 0.5 and alpha 0.8, so with no wind it drifts 0.45 × 0.5 × 0.25
 * ≈ 0.056 pixels per render call.
 */
package com.weather.catforecast.sprites;

public class Cloud2 extends AbstractCloud {

    public static final String RAIN_CLOUD = "cloud_2_rain.png";
    public static final String WARM_CLOUD = "cloud_2_warm.png";

    /**
     * Static factory that only forwards to the constructor.
     */
    public static Cloud2 CreateNewCloud(int positionY, int type) {
        return new Cloud2(positionY, type);
    }

    public Cloud2(int positionY, int forecastCategory) {
        super(positionY, forecastCategory);
        speedAccelerator = 0.5f;
        alpha = 0.8f;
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
