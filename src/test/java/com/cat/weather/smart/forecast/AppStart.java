package com.cat.weather.smart.forecast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.weather.catforecast.standin.GlThread;
import com.weather.catforecast.standin.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a user would, under Robolectric (not a test: the plain test run leaves it
 * out). The stand-in server runs in-process with Utils pointed at it, AndroidLauncher is launched,
 * the device gives a location fix, and the GL thread's part is played until the scene has loaded
 * and the weather has reached it. Prints what the screen shows and saves target/app-start.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.serveWeather();
        AndroidLauncher launcher = Device.launch().get();
        Device.fix(launcher, Double.parseDouble(System.getProperty("start.lat", "48.86")),
                Double.parseDouble(System.getProperty("start.lon", "2.35")));

        View splash = launcher.findViewById(R.id.splashLayout);
        View retry = launcher.findViewById(R.id.retry_layout);
        GlThread.runUntil(launcher, () -> splash.getVisibility() != View.VISIBLE
                && ((TextView) launcher.findViewById(R.id.cityView)).length() > 0 || retry.getVisibility() == View.VISIBLE, 30000);

        System.out.println("City: " + ((TextView) launcher.findViewById(R.id.cityView)).getText());
        System.out.println("Splash: " + (splash.getVisibility() == View.VISIBLE ? "shown" : "gone"));
        System.out.println("Retry: " + (retry.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        View window = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }
}
