/*
 * Runs the libGDX scene inside a Robolectric AndroidLauncher and checks it frame by frame.
 * GlThread.drawFrame renders one frame, and GlThread.runUntil repeats frames until a condition
 * holds. Touches go to the GL view in world coordinates, and private state is read with get. Two
 * helper classes replace scene internals: Drawn records the textures a batch draws, and Triangles
 * records the vertices a shape renderer fills. Each test first calls launch or load, which set
 * launcher and game for the helpers.
 */
package com.cat.weather.smart.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.esotericsoftware.spine.AnimationState;
import com.weather.catforecast.GdxGame;
import com.weather.catforecast.GlobalUtils;
import com.weather.catforecast.SoundsManager;
import com.weather.catforecast.networkutils.Utils;
import com.weather.catforecast.networkutils.WeatherEntity;
import com.weather.catforecast.standin.Device;
import com.weather.catforecast.standin.GlThread;
import com.weather.catforecast.widget.ExtendedShapeRenderer;
import com.weather.catforecast.widget.Timeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The libGDX scene that AndroidLauncher hosts: each weather in each season, and touches as they arrive. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    /**
     * World positions, with y counted up from the bottom, of the timeline bar and of the cat;
     * touch flips y for the view.
     */
    private static final float TIMELINE_Y = 1366, CAT_X = 540, CAT_Y = 500;
    private AndroidLauncher launcher;
    private GdxGame game;

    @Test
    public void eachWeatherDrawsItsBackgroundAndCatInEverySeason() throws Exception {
        load();
        Drawn batch = new Drawn();
        // The recording batch replaces the game's own before the loop draws any frame, so every
        // sprite texture passes through it.
        java.lang.reflect.Field field = GdxGame.class.getDeclaredField("batch");
        field.setAccessible(true);
        field.set(game, batch);
        // Both arrays are indexed by season value from SEASON_WINTER to SEASON_AUTUMN. Two seasons
        // share the summer background and the warm idle, so the expected texture and animation are
        // both picked by index.
        Texture[] backgrounds = {get(game, "backgroundWinter"), get(game, "backgroundSummer"), get(game, "backgroundSummer"), get(game, "backgroundAutumn")};
        String[] idle = {"idle winter", "idle warm", "idle warm", "idle autumn"};
        Timeline timeline = get(game, "timeline");
        Object cat = get(game, "catSkeletonManager");
        for (int season = GdxGame.SEASON_WINTER; season <= GdxGame.SEASON_AUTUMN; season++) {
            for (String icon : new String[]{"rain", "snow", "clear-day"}) {
                // As a weather load does: the cat for the first hour, then the timeline's weather in that season.
                WeatherEntity entity = new WeatherEntity(new JsonReader().parse("{\"icon\":\"" + icon + "\"}"), false);
                game.initCatAnimation(season, entity);
                int current = season;
                // The season and the timeline change are posted to the GL thread for the next
                // frame, as a weather load does; current copies the loop variable for the lambda.
                Gdx.app.postRunnable(() -> {
                    GlobalUtils.CurrentSeason = current;
                    timeline.checkWeatherType(entity);
                });
                // Rain keeps the rain idle in every season, and snow forces the winter one, so a
                // snowy summer shows the winter cat.
                String cats = icon.equals("rain") ? "idle rain" : idle[icon.equals("snow") ? GdxGame.SEASON_WINTER : season];
                assertTrue(season + " " + icon + ": the cat settles in " + cats, GlThread.runUntil(launcher, () -> {
                    // Clearing before each frame means that once the condition holds, the set has
                    // only the textures of that last frame.
                    batch.textures.clear();
                    GlThread.drawFrame(launcher);
                    // State 0 is idle, and a fade delta of zero means the season change has
                    // finished fading.
                    return (int) get(cat, "currentAnimationState") == 0 && animation(cat).equals(cats) && (float) get(game, "seasonChangingFadeDelta") == 0;
                }, 10000));
                Texture background = backgrounds[icon.equals("snow") ? GdxGame.SEASON_WINTER : season];
                // Only the expected background is drawn. Summer is listed twice, so both of its
                // entries must agree.
                for (Texture drawn : backgrounds) assertEquals(season + " " + icon, drawn == background, batch.textures.contains(drawn));
                assertEquals(icon.equals("rain") ? GdxGame.TYPE_RAIN : icon.equals("snow") ? GdxGame.TYPE_SNOW : GdxGame.TYPE_WARM, (int) get(game, "weatherType"));
            }
        }
    }

    @Test
    public void aDragOnTheTimelineMovesThroughTheHourlyForecast() throws Exception {
        load();
        Timeline timeline = get(game, "timeline");
        // A drag from 950 to 975 runs the slider past the bar's right end.
        touch(MotionEvent.ACTION_DOWN, 950, TIMELINE_Y);
        touch(MotionEvent.ACTION_MOVE, 975, TIMELINE_Y);
        touch(MotionEvent.ACTION_UP, 975, TIMELINE_Y);
        assertEquals("past the bar's end comes the next day", 1, (int) get(timeline, "currentTab"));
        assertEquals(1, (int) get(get(game, "tabWidget"), "currentTabIndex"));

        // Each hour takes a 24th of the bar, counted from the current time's mark; a finger holds the slider by its middle.
        WeatherEntity[] hours = get(timeline, "weatherEntities");
        float width = get(timeline, "timelineWidth"), now = get(timeline, "currentTimeBorder");
        float half = ((Sprite) get(timeline, "sliderSprite")).getWidth() / 2;
        // Inverts the slider's mapping. With a width of 960 and the current mark at 500, a slider
        // at 400 gives (400 + 960 - 500) / 40 = 21.5, so hour 21; a slider at 800 gives 31.5, so
        // hour 31.
        int rainy = (int) ((400 + width - now) / (width / 24)), clear = (int) ((800 + width - now) / (width / 24));
        for (WeatherEntity hour : hours) hour.icon = "clear-day"; // the forecast: rain only in the hour under x = 400
        hours[rainy].icon = "rain";
        // The finger lands half a slider width to the right, so the slider's left edge sits at
        // 400.
        touch(MotionEvent.ACTION_DOWN, 400 + half, TIMELINE_Y);
        touch(MotionEvent.ACTION_MOVE, 400 + half, TIMELINE_Y);
        assertEquals("08:48 AM", get(timeline, "liveTime"));
        assertSame(hours[rainy], get(timeline, "currentEntity"));
        assertEquals(GdxGame.TYPE_RAIN, (int) get(game, "weatherType"));
        // Hour h starts at now + h * width / 24 - width. With the numbers above, half an hour
        // before hour 21 is 500 + 20.5 * 40 - 960 = 360.
        touch(MotionEvent.ACTION_MOVE, now + (rainy - 0.5f) * width / 24 - width + half, TIMELINE_Y);
        assertEquals("half an hour before it, rain has half blended in", 0.5f, (float) get(game, "rainRatio"), 0.1f);
        touch(MotionEvent.ACTION_MOVE, 800 + half, TIMELINE_Y);
        assertEquals("08:11 PM", get(timeline, "liveTime"));
        assertSame(hours[clear], get(timeline, "currentEntity"));
        assertEquals(GdxGame.TYPE_WARM, (int) get(game, "weatherType"));
    }

    @Test
    public void aSecondLoadFeedsTheRunningSceneAndItsSeasonFadesIn() throws Exception {
        load();
        int paris = get(game, "seasonType");
        // Loads again while the scene runs; idleMainLooper then runs what the load posted to the
        // main thread.
        Utils.GetWeatherByGeoCoordinates(launcher, "-33.87,151.21"); // the other hemisphere, the other season
        ShadowLooper.idleMainLooper();
        // libGDX prints what a posted runnable throws and goes on.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // stderr is captured only around the frame that runs the posted load, so any exception
        // printed during it fails the test.
        System.setErr(new PrintStream(printed, true));
        try {
            GlThread.drawFrame(launcher);
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("Exception"));
        assertEquals("Australia/Sydney", get(get(game, "timeline"), "timeZone"));
        assertEquals(GlobalUtils.CurrentSeason, (int) get(game, "seasonType"));
        // The old season is kept so that its background can fade out.
        assertEquals("Paris's background fades out", paris, (int) get(game, "oldSeasonType"));
    }

    @Test
    public void aTapOnAWeekTabShowsThatDay() throws Exception {
        load();
        // 50 above the tabs' resting y lands inside the tab row, and x = 420 hits the third tab,
        // index 2.
        float tabsY = (float) get(get(game, "tabWidget"), "normalTabY") + 50;
        touch(MotionEvent.ACTION_DOWN, 420, tabsY);
        touch(MotionEvent.ACTION_UP, 420, tabsY);

        Timeline timeline = get(game, "timeline");
        assertEquals(2, (int) get(get(game, "tabWidget"), "currentTabIndex"));
        // A tapped day opens at noon, and its entity falls two days after today in the timeline's
        // zone.
        assertEquals("12:00 PM", get(timeline, "liveTime"));
        ZoneId zone = ZoneId.of(get(timeline, "timeZone"));
        assertEquals(Instant.ofEpochMilli(System.currentTimeMillis()).atZone(zone).toLocalDate().plusDays(2),
                Instant.ofEpochMilli(((WeatherEntity) get(timeline, "currentEntity")).time).atZone(zone).toLocalDate());
        for (Sprite icon : (Array<Sprite>) get(timeline, "iconsSprites")) assertEquals(0.5f, icon.getScaleX(), 0);
    }

    @Test
    public void aTapOnTheCatPlaysATapAndADragOnItASwipe() throws Exception {
        load();
        Object cat = get(game, "catSkeletonManager");
        // Each gesture starts from the idle state, so the next animation name comes from that
        // gesture alone.
        idle(cat);
        touch(MotionEvent.ACTION_DOWN, CAT_X, CAT_Y);
        touch(MotionEvent.ACTION_UP, CAT_X, CAT_Y);
        assertTrue(animation(cat), animation(cat).startsWith("tap "));

        idle(cat);
        touch(MotionEvent.ACTION_DOWN, CAT_X, CAT_Y);
        // A 40-unit move on the cat turns the press into a swipe, and lifting the finger plays the
        // swipe's ending.
        touch(MotionEvent.ACTION_MOVE, CAT_X + 40, CAT_Y);
        assertTrue(animation(cat), animation(cat).startsWith("swipe input "));
        touch(MotionEvent.ACTION_UP, CAT_X + 40, CAT_Y);
        assertTrue(animation(cat), animation(cat).startsWith("swipe output "));

        idle(cat);
        touch(MotionEvent.ACTION_DOWN, CAT_X, CAT_Y);
        float loop = ((AnimationState) get(cat, "state")).getCurrent(0).getAnimationEnd();
        // The animation end is in seconds, hence the factor of 1000 and 300 ms more to get past
        // one loop; a hold that long still counts as a tap when lifted.
        GlThread.runUntil(launcher, () -> false, (long) (loop * 1000) + 300); // held past the end of a loop
        touch(MotionEvent.ACTION_UP, CAT_X, CAT_Y);
        assertTrue(animation(cat), animation(cat).startsWith("tap "));
    }

    @Test
    public void loopMusicChangedWhilePausedStopsOnlyOnceAtResume() throws Exception {
        load();
        SoundsManager sounds = SoundsManager.GetInstance();
        Music day = get(sounds, "natureDayMusic"), rain = get(sounds, "rainMusic");
        sounds.playNatureDayMusic();
        game.pause();
        // The track is switched while paused, and the stop of the earlier track is held back until
        // the resume.
        sounds.playRainMusic();
        resume(sounds);
        assertFalse(day.isPlaying());
        assertTrue(rain.isPlaying());

        // The track stopped at that resume plays again, and the next pause and resume leave it on.
        sounds.playNatureDayMusic();
        game.pause();
        resume(sounds);
        assertTrue(day.isPlaying());
    }

    @Test
    public void nightShadingOfTheFirstTabEndsAtSunriseAndRoundedRegionsFillTheirWidth() throws Exception {
        load();
        Timeline timeline = get(game, "timeline");
        // Puts the recorder behind the timeline's shape renderer.
        Triangles shaded = new Triangles(get(timeline, "shapeRenderer"));
        // Sunrise at 23:58, so the current time is before it (the shading ends there) or just after it (none).
        game.initTimeLine(1438, 1439, get(timeline, "timeZone"), get(timeline, "summariesArray"),
                get(timeline, "weatherEntities"), get(timeline, "startPrioritiesArray"));
        // One frame draws the timeline with the new times and records its triangles.
        GlThread.drawFrame(launcher);
        float right = 0;
        // Vertices within 30 of the timeline's y belong to the first tab's shading, and their
        // right edge may pass sunriseX by at most one unit.
        for (float[] vertex : shaded.vertices) if (vertex[1] > TIMELINE_Y - 30) right = Math.max(right, vertex[0]);
        assertTrue(right + " is past sunrise", right <= (float) get(timeline, "sunriseX") + 1);

        // A night region rounded on one side: a rect of 100 x 40 less two corners of radius 15.
        ExtendedShapeRenderer shapes = new ExtendedShapeRenderer();
        Triangles filled = new Triangles(shapes);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.leftRoundedRect(0, 0, 100, 40, 15);
        // Each rounded corner cuts away a square less a quarter circle: 225 - 176.7 = 48.3. Two
        // corners leave 4000 - 96.6 = 3903.4, within 25.
        assertEquals(100 * 40 - 2 * (15 * 15 - Math.PI * 15 * 15 / 4), filled.area(), 25);
        filled.vertices.clear();
        shapes.rightRoundedRect(0, 0, 100, 40, 15);
        assertEquals(100 * 40 - 2 * (15 * 15 - Math.PI * 15 * 15 / 4), filled.area(), 25);
        shapes.end();
    }

    @Test
    public void touchesUnderTheSplashAreIgnored() throws Exception {
        // launch does not wait for the splash, so the splash still covers the scene.
        launch();
        touch(MotionEvent.ACTION_DOWN, CAT_X, CAT_Y);
        touch(MotionEvent.ACTION_UP, CAT_X, CAT_Y);

        assertFalse(animation(get(game, "catSkeletonManager")).startsWith("tap "));
    }

    /** Launched, and the fix in Paris taken in (so no default location is loaded later). */
    private void launch() throws Exception {
        Device.serveWeather();
        launcher = Device.launch().get();
        Device.fix(launcher, 48.87, 2.33);
        // Runs the main-thread work posted by the fix before game is read.
        ShadowLooper.idleMainLooper();
        game = get(launcher, "gdxGame");
    }

    /** Launched, until the splash is gone. */
    private void load() throws Exception {
        launch();
        MainScreenTest.loaded(launcher);
    }

    /** A finger at this point of the 1080x1920 world (y up) reaches the GL view; one frame takes it in. */
    private void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // MotionEvent counts y from the top of the view: if HEIGHT is 1920, TIMELINE_Y 1366
        // becomes 554. The frame drawn afterwards is where the scene takes in the queued touch.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, GdxGame.HEIGHT - y, 0);
        ((AndroidGraphics) launcher.getGraphics()).getView().dispatchTouchEvent(event);
        event.recycle();
        GlThread.drawFrame(launcher);
    }

    /** The scene resumes; the sounds take the resume in a second. */
    private void resume(SoundsManager sounds) throws InterruptedException {
        game.resume();
        // The sounds act on the resume only after a while, so the poll waits for their paused flag
        // to clear.
        assertTrue(GlThread.runUntil(launcher, () -> !(boolean) get(sounds, "paused"), 5000));
    }

    private void idle(Object cat) throws InterruptedException {
        assertTrue("the cat never idled", GlThread.runUntil(launcher, () -> (int) get(cat, "currentAnimationState") == 0, 10000));
    }

    private static String animation(Object cat) {
        AnimationState.TrackEntry entry = ((AnimationState) get(cat, "state")).getCurrent(0);
        // Empty when track 0 has no animation, so the startsWith checks come out false.
        return entry == null ? "" : entry.getAnimation().getName();
    }

    private static <T> T get(Object owner, String name) {
        try {
            // Wraps the checked reflection exception so that get can be called inside lambdas.
            return MainScreenTest.field(owner, name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the place of a shape renderer's GL renderer and keeps the vertices of the triangles it fills. */
    static class Triangles implements ImmediateModeRenderer {
        /**
         * Only the x and y of each vertex are kept.
         */
        final List<float[]> vertices = new ArrayList<>();

        Triangles(ShapeRenderer shapes) throws ReflectiveOperationException {
            java.lang.reflect.Field renderer = ShapeRenderer.class.getDeclaredField("renderer");
            renderer.setAccessible(true);
            // Writing ShapeRenderer's private renderer field sends every later shape to this
            // object.
            renderer.set(shapes, this);
        }

        double area() {
            double area = 0;
            // Takes each consecutive triple as one triangle and adds half the absolute cross
            // product. Vertices left over after the last full triple are ignored, so the result is
            // meaningful only for filled shapes.
            for (int i = 0; i + 2 < vertices.size(); i += 3) {
                float[] a = vertices.get(i), b = vertices.get(i + 1), c = vertices.get(i + 2);
                area += Math.abs((b[0] - a[0]) * (c[1] - a[1]) - (c[0] - a[0]) * (b[1] - a[1])) / 2;
            }
            return area;
        }

        @Override public void vertex(float x, float y, float z) { vertices.add(new float[]{x, y}); }
        @Override public void begin(Matrix4 projModelView, int primitiveType) { }
        @Override public void flush() { }
        @Override public void color(Color color) { }
        @Override public void color(float r, float g, float b, float a) { }
        @Override public void color(float colorBits) { }
        @Override public void texCoord(float u, float v) { }
        @Override public void normal(float x, float y, float z) { }
        @Override public void end() { }
        /**
         * Reporting no vertices used out of an unbounded capacity means the shape renderer's
         * capacity check never ends and restarts this renderer.
         */
        @Override public int getNumVertices() { return 0; }
        @Override public int getMaxVertices() { return Integer.MAX_VALUE; }
        @Override public void dispose() { }
    }

    /** The scene's batch, noting the textures that sprites draw. */
    static class Drawn extends SpriteBatch {
        final Set<Texture> textures = new HashSet<>();

        /**
         * Sprites reach the batch through this overload, so overriding it alone catches them;
         * passing on to super keeps the frame drawing as usual.
         */
        @Override
        public void draw(Texture texture, float[] vertices, int offset, int count) {
            textures.add(texture);
            super.draw(texture, vertices, offset, count);
        }
    }
}
