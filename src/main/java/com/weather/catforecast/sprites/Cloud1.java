/*
 * Front cloud layer that is fully opaque, moves with speedAccelerator 0.75, and places its
 * successor 1404 pixels to its own right instead of at the fixed start point.
 */
package com.weather.catforecast.sprites;

public class Cloud1 extends AbstractCloud {
    public static final String RAIN_CLOUD = "cloud_1_rain.png";
    public static final String WARM_CLOUD = "cloud_1_warm.png";

    public static Cloud1 CreateNewCloud(int positionY, int type) {
        return new Cloud1(positionY, type);
    }

    public Cloud1(int positionY, int type) {
        super(positionY, type);
        speedAccelerator = 0.75f;
        alpha = 1f;
    }

    @Override
    public String getRainCloud() {
        return RAIN_CLOUD;
    }

    @Override
    public String getWarmCloud() {
        return WARM_CLOUD;
    }

    @Override
    public void goToStart(int type) {
        // The base call moves the active flags, and the x of 1080 it sets is then replaced.
        super.goToStart(type);
        // следующее облако ставится правее текущего
        next.position.x = position.x + 1404;
    }

}
