package com.weather.catforecast.standin;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the part of the device's GL thread under Robolectric: calls libGDX's AndroidGraphics
 * surface callbacks (created, changed, draw frame), with GL calls going to ShadowGLES20, while the
 * main looper runs as the device's would.
 */
public final class GlThread {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? GLES20.glGetString((Integer) args[0]) : null);

    private GlThread() {
    }

    /** The surface is created and sized: the scene's create runs. */
    public static void surfaceReady(AndroidApplication app, int width, int height) {
        // The device's media player plays every sound asset: a clip of an hour. Robolectric's player
        // schedules two events each time a looping clip starts over, so a short looping clip would
        // double the main looper's queue at every turn.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, width, height);
    }

    /** One frame: posted runnables, input events and the scene's render. */
    public static void drawFrame(AndroidApplication app) {
        ((AndroidGraphics) app.getGraphics()).onDrawFrame(GL);
    }

    /** Draws frames and runs the main looper, 20 ms a step, until done holds or the time is out. */
    public static boolean runUntil(AndroidApplication app, BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawFrame(app);
            Thread.sleep(20);
        }
        return true;
    }
}
