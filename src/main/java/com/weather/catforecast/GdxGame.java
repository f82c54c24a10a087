/*
 * Draws an animated weather scene with libGDX: a sliding sky gradient, a seasonal background, the
 * sun or moon with stars, drifting clouds, rain or snow particles, a tree, an animated cat, and
 * timeline and tab widgets on top. create() builds the textures, sprites, widgets and input
 * routing, then notifies the listener. Callers on other threads pass data in through methods that
 * post their work to the render thread with Gdx.app.postRunnable. setBackgroundTimeShading stores
 * lighting values that render() reads on each frame. render() draws the layers in a fixed order,
 * switches between the custom shader and the default one, and moves the weather and season
 * cross-fades forward by FADING_DELTA on each frame.
 */
package com.weather.catforecast;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.weather.catforecast.networkutils.WeatherEntity;
import com.weather.catforecast.sprites.AbstractCloud;
import com.weather.catforecast.sprites.Cloud1;
import com.weather.catforecast.sprites.Cloud2;
import com.weather.catforecast.sprites.Cloud3;
import com.weather.catforecast.sprites.Cloud4;
import com.weather.catforecast.sprites.Moon;
import com.weather.catforecast.sprites.RainCollision;
import com.weather.catforecast.sprites.RainDrop;
import com.weather.catforecast.sprites.SnowItem;
import com.weather.catforecast.sprites.Sun;
import com.weather.catforecast.sprites.Tree;
import com.weather.catforecast.widget.TabWidget;
import com.weather.catforecast.widget.Timeline;
import com.weather.catforecast.widget.WeatherIconsManager;

import java.util.Random;

/**
 * libGDX drives this class through create, render, pause, resume and dispose, all on its render
 * thread.
 */
public class GdxGame extends Game  {

    /**
     * Virtual world size in portrait; the camera is set to it, so every coordinate below is in
     * these units whatever the screen size.
     */
    public static final int HEIGHT = 1920;
    public static final int WIDTH = 1080;

    /**
     * getWeatherType yields only TYPE_WARM or TYPE_RAIN; TYPE_SNOW is set only by
     * setWeatherTypeSnow.
     */
    public static final int TYPE_WARM = 0;
    public static final int TYPE_RAIN = 1;
    public static final int TYPE_SNOW = 2;

    /**
     * Alpha step applied once per rendered frame; a fade from 1.0 down to the 0.1 snap threshold
     * takes roughly 18 frames.
     */
    public static final float FADING_DELTA = 0.05f;

    /**
     * drawBackground has cases for winter and autumn only, so SEASON_SPRING and SEASON_SUMMER both
     * get the warm background.
     */
    public static final int SEASON_WINTER = 0;
    public static final int SEASON_SPRING = 1;
    public static final int SEASON_SUMMER = 2;
    public static final int SEASON_AUTUMN = 3;
    /**
     * Night and sunset tints for the ambient shader colour; setBackgroundTimeShading interpolates
     * between them and a full-day value of 1.1.
     */
    private final static float NIGHT_B = 0.7f;
    private final static float NIGHT_G = 0.3f;
    private final static float NIGHT_R = 0.3f;
    private final static float SUNSET_B = 0.321f;
    private final static float SUNSET_G = 0.356f;
    private final static float SUNSET_R = 1.0f;
    /**
     * Split in half: 50 large drops and 50 small drops; the snow arrays also take their sizes from
     * this constant.
     */
    private static final int RAIN_DROP_NUMBER = 100;
    private static final int RAIN_COLLISIONS_NUMBER = 20;
    private static final String TEXTURE_BACKGROUND_WINTER = "BackWinter.png";
    private static final String TEXTURE_BACKGROUND_WARM = "BackWarm.png";
    private static final String TEXTURE_BACKGROUND_AUTUMN = "Fall_Background.png";
    private static final String TEXTURE_SHADOW = "shadow.png";
    private static final int STAR_NUMBER = 100;
    /**
     * Set by setBackgroundTimeShading; selects the sun or the moon and stars in render.
     */
    private boolean day;

    private BitmapFont font;

    /**
     * The first initCatAnimation call sets the cloudy-sky alpha directly instead of fading it,
     * then clears this flag.
     */
    private boolean firstLoading = true;

    private OrthographicCamera camera;
    private Vector2 windSpeed;

    private Texture backgroundAutumn;
    private Texture backgroundWinter;
    private Texture backgroundSummer;
    private Texture cloudySkyTexture;
    private Texture snowmanTexture;
    private Texture skyTexture;
    private Texture shadow;

    private Sprite backgroundAutumnSprite;
    private Sprite backgroundWinterSprite;
    private Sprite backgroundWarmSprite;
    private Sprite cloudySkySprite;
    private Sprite snowmanSprite;
    private Sprite skySprite;

    private Sprite[] starsSpriteArray;

    //2 - summer, 3 - autumn, 0 - winter
    private int seasonType = SEASON_SUMMER;
    private int oldSeasonType = SEASON_SUMMER;
    private int weatherType;
    private int shadowX;
    private int shadowY;

    /**
     * Height of the gradient sprite after scaling, computed in create; setBackgroundTimeShading
     * slides the sprite by fractions of it.
     */
    private float skyHeight = 0;
    /**
     * Dims the ambient tint in render; at 1.0 red and green drop by 20% and blue by 5%.
     */
    private float rainRatio = 0;
    private float skybodyRatio;

    /**
     * Fourth component of the ambient uniform in the cat pass; it ranges from 0.6 at night to 1.0
     * in full day.
     */
    private float catIntensity = 1.0f;
    private float starAplphaIntensity;
    private float[] starsAlphaArray;

    /**
     * When false, render switches to the default shader for the sky bodies and the widgets, so
     * they skip the tint.
     */
    private boolean fullLightDay;

    /**
     * A delta above zero means that fade is running. weatherFadeOutAlfa is the opacity of the
     * cloudy sky, and seasonFadeOutAlfa is the opacity of the outgoing background.
     */
    private float weatherChangingFadeDelta;
    private float seasonChangingFadeDelta;
    private float seasonFadeOutAlfa;
    private float weatherFadeOutAlfa;

    private Moon moon;
    private Sun sun;
    private RainDrop[] rainDropsArray;
    private RainDrop[] smallRainDrops;
    private SnowItem[] smallSnowItems;
    private SnowItem[] snowItemsArray;
    private RainCollision[] rainColiderArray;

    private CatSkeletonManager catSkeletonManager;
    private ShaderProgram finalShader;

    private SoundsManager soundsManager;
    private Timeline timeline;
    private TabWidget tabWidget;
    private GameListener loadingListener;

    private Texture[] starsTextureArray;
    private Tree tree;
    private Vector3 ambientBackgroundColor;
    private Vector3 ambientCatColor;
    private SpriteBatch batch;
    private Array<AbstractCloud> clouds;
    /**
     * 0 draws no clouds at all. With 1 every cloud is rendered with false as its last argument.
     * With 2, alternate clouds get false and true, starting with false.
     */
    private int skipCloudyLevel;
    private boolean enabledTouches = false;

    /**
     * The listener may be null; create checks for null before calling it.
     */
    public GdxGame(GameListener listener) {
        loadingListener = listener;
    }

    /**
     * Widgets and the cat manager may already exist, built by posted runnables or by an earlier
     * create. In that case they are rebound and re-initialised rather than replaced, so data set
     * on them earlier is kept.
     */
    @Override
    public void create() {
        soundsManager = SoundsManager.GetInstance();
        soundsManager.init();

        font = new BitmapFont();
        font.setColor(Color.WHITE);
        font.getData().setScale(5f);

        WeatherIconsManager.Init();

        // A timeline that already exists carries data from initTimeLine; its time values and
        // drawables are rebuilt against this instance.
        if (timeline == null) {
            timeline = new Timeline();
            timeline.initTimeLine(this);
        } else {
            timeline.initTimeLine(this);
            timeline.initTimeValues();
            timeline.initDrawables();
        }

        if (tabWidget == null) {
            tabWidget = new TabWidget();
            tabWidget.initTabWidget(this);
        } else {
            tabWidget.initTabWidget(this);
            tabWidget.initTabValues();
        }

        camera = new OrthographicCamera();
        camera.setToOrtho(false, WIDTH, HEIGHT);

        batch = new SpriteBatch();
        batch.enableBlending();

        cloudySkyTexture = new Texture("Cloudy_Back.jpg");
        cloudySkySprite = new Sprite(cloudySkyTexture);
        // The cloudy-sky overlay starts 440 units up, above the ground part of the scene.
        cloudySkySprite.setY(440);

        skyTexture = new Texture("gradients.png");
        skySprite = new Sprite(skyTexture);
        // Scales the gradient so its width becomes 2160, twice WIDTH; skyHeight is the texture
        // height times that same scale.
        skySprite.setScale(2160.0f / skyTexture.getWidth());
        skySprite.setX(0);
        skySprite.setY(0);

        skyHeight = skyTexture.getHeight() * skySprite.getScaleY();


        snowmanTexture = new Texture("SnowMan.png");
        snowmanSprite = new Sprite(snowmanTexture);
        // The snowman is right-aligned with a margin of 5% of its own width, and sits at 18% of
        // HEIGHT, which is 345.6 units.
        snowmanSprite.setX((float) WIDTH - (float) snowmanTexture.getWidth() * 1.05f);
        snowmanSprite.setY((float) HEIGHT * 0.18f);

        backgroundSummer = new Texture(TEXTURE_BACKGROUND_WARM);
        backgroundWinter = new Texture(TEXTURE_BACKGROUND_WINTER);
        backgroundAutumn = new Texture(TEXTURE_BACKGROUND_AUTUMN);
        backgroundWarmSprite = new Sprite(backgroundSummer);
        backgroundWinterSprite = new Sprite(backgroundWinter);
        backgroundAutumnSprite = new Sprite(backgroundAutumn);

        backgroundWinterSprite.setX(WIDTH / 2 - backgroundWinter.getWidth() / 2);
        backgroundWinterSprite.setY(0);
        backgroundWarmSprite.setX(WIDTH / 2 - backgroundSummer.getWidth() / 2);
        backgroundWarmSprite.setY(0);
        backgroundAutumnSprite.setX(WIDTH / 2 - backgroundWinter.getWidth() / 2);
        backgroundWinterSprite.setY(0);

        shadow = new Texture(TEXTURE_SHADOW);
        // Centres the shadow horizontally; each drawBackground call draws it at this fixed spot.
        shadowX = (WIDTH - shadow.getWidth()) / 2;
        shadowY = 130;

        sun = new Sun();
        moon = new Moon();

        clouds = new Array<>();

        // The manager may already have been built by initCatAnimation before create ran; it then
        // only needs the camera and its start animation.
        if (catSkeletonManager == null) {
            catSkeletonManager = new CatSkeletonManager();
            catSkeletonManager.init(camera);
        } else {
            catSkeletonManager.init(camera);
            catSkeletonManager.setStartAnimation();
        }

        tree = new Tree(135, 420, seasonType);

        windSpeed = new Vector2();

        // Each handler converts raw screen coordinates to world units with camera.unproject and
        // returns false.
        Gdx.input.setInputProcessor(new InputProcessor() {

            Vector3 touchPos = new Vector3();

            @Override
            public boolean keyDown(int keycode) {
                return false;
            }

            @Override
            public boolean keyUp(int keycode) {
                return false;
            }

            @Override
            public boolean keyTyped(char character) {
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Touches are dropped until enableTouches is called.
                if(enabledTouches) {
                    touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                    camera.unproject(touchPos);
                    // Tab widget first, then the cat, then the timeline; a handler that returns
                    // true stops the touch from going further.
                    if(!tabWidget.handleTouchDown(touchPos.x, touchPos.y)){
                        if(!catSkeletonManager.handleTouchDown(touchPos.x, touchPos.y)) {
                            timeline.handleTouchDown(touchPos.x, touchPos.y);
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                if(enabledTouches) {
                    touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                    camera.unproject(touchPos);

                    // Touch-up goes to both the timeline and the cat, wherever the finger was
                    // lifted.
                    timeline.handleTouchUp();
                    catSkeletonManager.handleTouchUp();
                }
                return false;
            }

            @Override
            public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if(enabledTouches) {
                    touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                    camera.unproject(touchPos);
                    // If the cat does not take the drag, both the tab widget and the timeline
                    // receive it.
                    if (!catSkeletonManager.handleTouchDragged(touchPos.x, touchPos.y)) {
                        tabWidget.handleTouchDragged(touchPos.x, touchPos.y);
                        timeline.handleTouchDragged(touchPos.x);
                    }
                }
                return false;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                return false;
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                return false;
            }
        });

        initShaders();
        initStars();
        initRainDrops();
        initRainColiders();
        initSnowflakes();

        // Called only after every resource above exists, so the listener can safely drive the
        // scene from that point on.
        if (loadingListener != null) {
            loadingListener.onSceneLoaded();
        }
    }

    public void enableTouches() {
        enabledTouches = true;
    }

    /**
     * tabWidget is null until create or a posted initTabWidget has run.
     */
    public WeatherEntity[] getDailyWeatherEntities() {
        return tabWidget.getWeatherEntities();
    }

    public String getDailySummaryByIndex(int index) {
        return tabWidget.getSummaryByIndex(index);
    }

    /**
     * Each star gets its own Texture, and dispose releases all of them. About one star in ten uses
     * star_02. y falls in 768..2034, and higher stars are drawn larger and brighter. For example,
     * y=1920 with random draws 100 and 25 gives scale 0.25+1.0=1.25 and alpha 0.25+0.5=0.75.
     */
    private void initStars() {
        starsTextureArray = new Texture[STAR_NUMBER];
        starsSpriteArray = new Sprite[STAR_NUMBER];
        starsAlphaArray = new float[STAR_NUMBER];

        Random random = new Random();
        int x, y, starType;
        float ratio, alpha;
        Sprite starSprite;

        for (int i = 0; i < STAR_NUMBER; i++) {
            starType = random.nextInt(10);
            switch (starType) {
                case 0:
                    starsTextureArray[i] = new Texture("star_02.png");
                    break;
                default:
                    starsTextureArray[i] = new Texture("star_01.png");
                    break;
            }


            starSprite = new Sprite(starsTextureArray[i]);

            x = random.nextInt(WIDTH) + 1;
            y = random.nextInt(1267) + 768;
            ratio = (float) random.nextInt(200) / 400f + y / (float) HEIGHT;
            alpha = (float) random.nextInt(50) / 100f + 0.5f * (y / (float) HEIGHT);


            starSprite.setX(x);
            starSprite.setY(y);
            starSprite.setScale(ratio);
            starsAlphaArray[i] = alpha;
            starsSpriteArray[i] = starSprite;


        }
    }

    /**
     * Both ambient colours start out white. With pedantic off, libGDX does not throw when a
     * uniform the shader lacks is set.
     */
    private void initShaders() {
        ambientBackgroundColor = new Vector3(1.0f, 1.0f, 1.0f);
        ambientCatColor = new Vector3(1.0f, 1.0f, 1.0f);

        String vertShader = Gdx.files.internal("vertexShader.glsl").readString();
        String fragShader = Gdx.files.internal("pixelShader.glsl").readString();
        ShaderProgram.pedantic = false;


        finalShader = new ShaderProgram(vertShader, fragShader);
    }

    @Override
    public void pause() {
        soundsManager.pause();
    }

    @Override
    public void resume() {
        soundsManager.resume();
    }

    /**
     * May be called from any thread; the setters run later on the render thread. A timeline
     * created here only stores data, and create builds its values and drawables afterwards. An
     * existing timeline rebuilds them at once.
     */
    public void initTimeLine(final int sunriseMinutes, final int sunsetMinutes, final String timeZone, final String[] summaryArray, final WeatherEntity[] weatherEntities, final int[] priorities) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean initialized = timeline != null ? true : false;
                if (!initialized)
                    timeline = new Timeline();

                timeline.setSunriseMinutes(sunriseMinutes);
                timeline.setSunsetMinutes(sunsetMinutes);
                timeline.setWeatherEntities(weatherEntities);
                timeline.setSummariesArray(summaryArray);
                timeline.setDrawablePriorityArray(priorities);
                timeline.setTimeZone(timeZone);

                if (initialized) {
                    timeline.initTimeValues();
                    timeline.initDrawables();
                }
            }
        });
    }

    /**
     * Follows the same pattern as initTimeLine: a new widget only stores data for create to build
     * from, and an existing widget recomputes its tab values straight away.
     */
    public void initTabWidget(final String[] summaryWeekDayArray, final WeatherEntity[] weatherEntities, final String[] weekDays, final float upHeightRatio) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean initialized = tabWidget != null ? true : false;
                if (!initialized)
                    tabWidget = new TabWidget();

                tabWidget.setWeekDays(weekDays);
                tabWidget.setSummaries(summaryWeekDayArray);
                tabWidget.setWeatherEntities(weatherEntities);
                tabWidget.setupY(upHeightRatio);

                if(initialized)
                    tabWidget.initTabValues();
            }
        });
    }

    /**
     * Unlike the posted initialisers, this runs on the caller's thread and needs tabWidget to
     * exist.
     */
    public void setOnTabChange(int pTabIndex){
        tabWidget.updateTabFromTaimeline(pTabIndex);

    }

    /**
     * seasonType is updated at once on the calling thread, while oldSeasonType, the cat and the
     * tree are updated in the posted runnable. On the first call the previous season equals the
     * new one, so the cross-fade blends the background over itself.
     */
    public void initCatAnimation(int type, final WeatherEntity entity) {
        final int pSeasonType = type;

        // This local shadows the field; the field changes here only on the first call.
        final int weatherType = getWeatherType(entity);

        // The season replaced is kept for the posted runnable, so the cross-fade has a background
        // to fade out. On the first call there is none.
        final int previousSeasonType = firstLoading ? pSeasonType : seasonType;

        if(firstLoading){
            this.weatherType = weatherType;
            // On first load, rain or snow shows the cloudy sky fully at once, and clear weather
            // hides it.
            if(weatherType == TYPE_RAIN || weatherType == TYPE_SNOW){
                weatherFadeOutAlfa = 1f;
            }else{
                weatherFadeOutAlfa = 0f;
            }
            firstLoading = false;
        }

        this.seasonType = pSeasonType;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                oldSeasonType = previousSeasonType;

                if (tree!= null)
                    tree.setNeedTextureChange(pSeasonType);
                // There are three cases: a new manager gets season and weather and leaves camera
                // setup to create, an initialized one just swaps values, and an uninitialised one
                // also restarts its start animation.
                if(catSkeletonManager == null){
                    catSkeletonManager = new CatSkeletonManager();
                    catSkeletonManager.initCurrentSeason(pSeasonType);
                    catSkeletonManager.initCurrentWeather(weatherType);
                }else if(catSkeletonManager.isInitialized()){
                    catSkeletonManager.setWeatherSeasonValues(weatherType, pSeasonType);
                }else{
                    catSkeletonManager.initCurrentSeason(pSeasonType);
                    catSkeletonManager.initCurrentWeather(weatherType);
                    catSkeletonManager.setStartAnimation();
                }
                setNeedSeasonBackgroundChange();
            }
        });
    }

    private void initCurrentWeather(int weatherType) {
        this.weatherType = weatherType;
    }

    public void updateTimeLine(int pTabNumber) {
        timeline.handleTabChanges(pTabNumber);
    }

    /**
     * Does nothing if the season is unchanged. It also restarts the weather fade, which finishes
     * within one frame when the weather itself has not changed, because the alpha is already at
     * its target.
     */
    public void setSeasonType(final int seasonType) {
        if(seasonType != this.seasonType) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    oldSeasonType = GdxGame.this.seasonType;
                    if(catSkeletonManager != null)
                        catSkeletonManager.setSeasonType(seasonType);
                    GdxGame.this.seasonType = seasonType;
                    if (tree!= null)
                        tree.setNeedTextureChange(seasonType);
                    setNeedSeasonBackgroundChange();
                    setNeedWeatherBackgroundChange();
                }
            });
        }
    }

    /**
     * ratio is the position within the current day or night period, from 0 to 1. It sets the sky
     * offset, the ambient tint, the cat intensity, the star intensity and the background music.
     */
    public void setBackgroundTimeShading(boolean day, float ratio, float rainRatio) {
        this.day = day;
        this.rainRatio = rainRatio;
        this.skybodyRatio = ratio;
        float skyY;

        // ambientBackgroundColor is created in initShaders, so calls made before create only store
        // day and the two ratios.
        if (ambientBackgroundColor != null) {
            // the end of the period is shaded like its start
            if(ratio>=0.8f){
                // Folds the end onto the start: 0.9 becomes 0.1. Values from 0.2 to 0.8 count as
                // full day or night.
                ratio = 1.0f - ratio;
            }

            if (day) {
                // The sine peaks at the middle of the period; for example, ratio 0.5 raises the
                // sky by skyHeight/2 before the fixed -480 shift.
                skyY = (skyHeight / 2.0f) * (float) Math.sin(Math.PI * ratio);
            } else {
                // Algebraically this is (HEIGHT - skyHeight/2) times the sine, so the night sky
                // moves the other way from the day sky.
                skyY = (skyHeight / 2.0f - (float) HEIGHT) * -(float) Math.sin(Math.PI * ratio);
            }

            skyY -= 480.0f;
            skySprite.setY(skyY);

            // Dawn and dusk are handled only in daytime. ratio*5 maps 0..0.2 onto 0..1, and 0.15
            // (1 - tmpRatio) splits night-to-sunset from sunset-to-day.
            if (ratio < 0.2f && day) {
                ratio *= 5f;

                float tmpRatio = 0.85f;
                if (ratio > 1.0f - tmpRatio) {
                    // Example: an original ratio of 0.1 becomes 0.5, giving a blend fraction of
                    // (0.5-0.15)/0.85≈0.41, so R≈1.04, G≈0.66 and the cat intensity is
                    // 0.8+0.35·0.2/0.85≈0.88.
                    ambientBackgroundColor.x = SUNSET_R + (1.1f - SUNSET_R) * (ratio - (1.0f - tmpRatio)) / tmpRatio;
                    ambientBackgroundColor.y = SUNSET_G + (1.1f - SUNSET_G) * (ratio - (1.0f - tmpRatio)) / tmpRatio;
                    ambientBackgroundColor.z = SUNSET_B + (1.1f - SUNSET_B) * (ratio - (1.0f - tmpRatio)) / tmpRatio;
                    catIntensity = (float) (0.8 + (ratio - 1.0f + tmpRatio)*0.2 / tmpRatio );
                } else {
                    // The star intensity rises with ratio, but only up to 0.15 in this branch.
                    starAplphaIntensity = ratio;
                    ambientBackgroundColor.x = NIGHT_R + (SUNSET_R - NIGHT_R) * ratio / (1.0f - tmpRatio);
                    ambientBackgroundColor.y = NIGHT_G + (SUNSET_G - NIGHT_G) * ratio / (1.0f - tmpRatio);
                    ambientBackgroundColor.z = NIGHT_B + (SUNSET_B - NIGHT_B) * ratio / (1.0f - tmpRatio);
                    catIntensity =(float)( 0.6 + (ratio)*0.2 / (1.0f - tmpRatio));
                }
                fullLightDay = false;
            } else {
                fullLightDay = day;
                if (day) {
                    ambientBackgroundColor.x = 1.0f + 0.1f;
                    ambientBackgroundColor.y = 1.0f + 0.1f;
                    ambientBackgroundColor.z = 1.0f + 0.1f;
                    catIntensity = 1.0f;
                    starAplphaIntensity = 0.0f;
                } else {
                    ambientBackgroundColor.x = NIGHT_R;
                    ambientBackgroundColor.y = NIGHT_G;
                    ambientBackgroundColor.z = NIGHT_B;
                    catIntensity = 0.6f;
                    starAplphaIntensity = 1.0f;
                }
            }

            // Rain and snow music take precedence; otherwise winter gets its own track and other
            // seasons pick day or night nature sounds.
            if (weatherType == TYPE_RAIN) {
                soundsManager.playRainMusic();
            } else if (weatherType == TYPE_SNOW) {
                soundsManager.playSnowMusic();
            } else {
                if(seasonType != SEASON_WINTER) {
                    if (day) {
                        soundsManager.playNatureDayMusic();
                    } else {
                        soundsManager.playNatureNightMusic();
                    }
                }else{
                    soundsManager.playWinterMusic();
                }
            }
        }
    }

    public void setNeedWeatherBackgroundChange(){
        weatherChangingFadeDelta = FADING_DELTA;
    }

    /**
     * The outgoing background starts fully opaque and fades over the new one in render.
     */
    public void setNeedSeasonBackgroundChange(){
        seasonChangingFadeDelta = FADING_DELTA;
        seasonFadeOutAlfa = 1f;
    }

    /**
     * Only the horizontal component is used; before create, windSpeed is null and the value is
     * dropped.
     */
    public void updateWindSpeed(int windSpeed) {
        if (this.windSpeed != null) {

            this.windSpeed.x = windSpeed;
        }
    }

    /**
     * Runs unconditionally, so catSkeletonManager must already exist.
     */
    public void setWeatherTypeSnow() {
        weatherType = TYPE_SNOW;
        weatherChangingFadeDelta = FADING_DELTA;

        catSkeletonManager.setWeatherTypeWarm();
        setNeedWeatherBackgroundChange();
    }

    public void setWeatherTypeRain() {
        // Ignored before the cat and tree exist, and when rain is already set, so the cloud
        // texture swap and the fade start only on a real change.
        if (catSkeletonManager != null && tree != null) {
            if (weatherType != TYPE_RAIN) {
                catSkeletonManager.setWeatherTypeRain();
                changeAllCloudTextures();
                setWeatherType(TYPE_RAIN);
                setNeedWeatherBackgroundChange();
            }
        }
    }

    public void setWeatherTypeWarm() {
        if (catSkeletonManager != null && tree != null) {
            if (weatherType != TYPE_WARM) {
                catSkeletonManager.setWeatherTypeWarm();
                changeAllCloudTextures();
                setWeatherType(TYPE_WARM);
                setNeedWeatherBackgroundChange();
            }
        }
    }

    private void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }

    private void changeAllCloudTextures() {
        if (clouds != null) {
            for (int i = 0; i < clouds.size; i++) {
                clouds.get(i).setNeedTextureChange();
            }
        }
    }

    /**
     * Layers are drawn in this order: sky, cloudy overlay and seasonal background, sun or moon and
     * stars, clouds, small particles, rain splashes and tree, cat, large particles, widgets. The
     * clear colour is set after glClear, so it takes effect from the next frame.
     */
    @Override
    public void render() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1f);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        camera.update();
        batch.getProjectionMatrix().set(camera.combined);

        batch.begin();

        // The sky gradient is drawn with the batch's current shader before the ambient tint is set
        // up.
        skySprite.draw(batch);
        batch.end();

        // The tint is copied so that the rain dimming does not build up in ambientBackgroundColor
        // from frame to frame. For example, full-day 1.1 with rainRatio 1 gives 0.88, 0.88, 1.045.
        Vector3 tmpColor = new Vector3(ambientBackgroundColor);
        tmpColor.x *=(1.0 - rainRatio*0.2);
        tmpColor.y *=(1.0 - rainRatio*0.2);
        tmpColor.z *=(1.0 - rainRatio*0.05);

        setShaderAmbientColor(tmpColor, 0.9f);
        batch.setShader(finalShader);

        batch.begin();

        if (weatherChangingFadeDelta > 0){
            // Clear weather fades the cloudy sky out and any other weather fades it in; the alpha
            // snaps to 0 or 1 once it passes 0.1 or 0.9, and the fade stops.
            if(weatherType == TYPE_WARM) {
                if (weatherFadeOutAlfa > 0.1) {
                    weatherFadeOutAlfa -= weatherChangingFadeDelta;
                }else{
                    weatherFadeOutAlfa = 0f;
                    weatherChangingFadeDelta = 0f;
                }
            }else{
                if (weatherFadeOutAlfa < 0.9) {
                    weatherFadeOutAlfa += weatherChangingFadeDelta;
                }else{
                    weatherFadeOutAlfa = 1.0f;
                    weatherChangingFadeDelta = 0f;
                }
            }
            cloudySkySprite.draw(batch, weatherFadeOutAlfa);
        }else {
            cloudySkySprite.draw(batch, weatherFadeOutAlfa);
        }

        if (seasonChangingFadeDelta > 0){
            if (seasonFadeOutAlfa > 0.1) {
                seasonFadeOutAlfa -= seasonChangingFadeDelta;
                // The new background is drawn fully opaque first, then the old one on top with
                // falling alpha; once the alpha reaches 0.1 the old season is dropped.
                drawBackground(seasonType, 1.0f);
                drawBackground(oldSeasonType,  seasonFadeOutAlfa);
            }else{
                seasonChangingFadeDelta = 0f;
                oldSeasonType = seasonType;
                drawBackground(seasonType, 1.0f);
            }
        }else {
            drawBackground(seasonType, 1.0f);
        }
        // Ending and restarting the batch flushes the tinted draws before the default shader is
        // used for the sun, moon and stars.
        if (!fullLightDay) {
            batch.end();
            batch.begin();
            batch.setShader(null);
        }

        // The sun, moon and stars are drawn only in clear weather.
        if (weatherType == TYPE_WARM) {
            if (day)
                sun.render(batch, skybodyRatio);
            else {
                moon.render(batch, skybodyRatio);
                renderStars();
            }
        }

        batch.end();

        batch.begin();
        batch.setShader(finalShader);
        drawClouds();

        batch.end();

        batch.begin();
        // The ambient uniform is set again before the particles pass.
        setShaderAmbientColor(tmpColor, 0.9f);
        batch.setShader(finalShader);

        renderSmallParticles();

        renderRainCollisions();

        tree.render(batch, windSpeed.x);

        batch.end();
        batch.begin();

        // The cat pass uses the white cat colour with catIntensity as the fourth uniform
        // component.
        setShaderAmbientColor(ambientCatColor, catIntensity);
        batch.setShader(finalShader);
        catSkeletonManager.render(batch);

        renderParticles();

        if(!fullLightDay){
            batch.end();
            batch.begin();
            batch.setShader(null);
        }
        // Each widget is drawn only after it has been initialised.
        if(timeline.isInitialized()) timeline.draw(batch);
        if (tabWidget.isInitialized()) tabWidget.render(batch);

        batch.end();
    }

    public void tapTheCat() {
        catSkeletonManager.tapTheCat();
    }

    /**
     * The program is bound between begin and end only to write the uniforms; u_lightmap points at
     * texture unit 1.
     */
    private void setShaderAmbientColor(Vector3 pColor, float intens) {
        finalShader.begin();
        finalShader.setUniformi("u_lightmap", 1);
        finalShader.setUniformf("ambientColor", pColor.x, pColor.y, pColor.z, intens);
        finalShader.end();
    }

    /**
     * The shadow is drawn at full opacity on every call, so during a season cross-fade it is drawn
     * twice.
     */
    private void drawBackground(int pSeasonType, float alpha) {
        switch (pSeasonType) {
            case SEASON_WINTER:
                backgroundWinterSprite.draw(batch, alpha);
                snowmanSprite.draw(batch, alpha);
                batch.draw(shadow,shadowX,shadowY);
                break;
            case SEASON_AUTUMN:
                backgroundAutumnSprite.draw(batch, alpha);
                batch.draw(shadow,shadowX,shadowY);
                break;
            default:
                backgroundWarmSprite.draw(batch, alpha);
                batch.draw(shadow,shadowX,shadowY);
        }
    }

    /**
     * The clouds are built lazily on the first frame, so they take the weather type current at
     * that moment.
     */
    private void drawClouds() {
        if (clouds.size == 0) {
            setupCloudsList();
        }
        checkClouds();
    }


    /**
     * With skipCloudyLevel 0 nothing is drawn or moved. Active clouds that reach x ≤ 0 are sent
     * back to their start with the current weather type.
     */
    private void checkClouds() {
        int zeroSkipCounter = 0;
        if (skipCloudyLevel > 0) {
            for (AbstractCloud cloud : clouds) {

                if (cloud.isActive && cloud.position.x <= 0) {
                    cloud.goToStart(weatherType);
                }

                cloud.render(batch, windSpeed, (zeroSkipCounter++ % skipCloudyLevel) != 0);

            }
        }
    }

    private void renderStars() {

        Sprite starSprite;

        for (int i = 0; i < STAR_NUMBER; i++) {
            starSprite = starsSpriteArray[i];
            // The final star alpha is the star's own base alpha times the day/night intensity, so
            // stars vanish at full day.
            starSprite.setAlpha(starsAlphaArray[i] * starAplphaIntensity);
            starSprite.draw(batch);
        }
    }

    /**
     * Large particles are drawn after the cat, so they fall in front of it; the small ones are
     * drawn before the tree.
     */
    private void renderParticles() {
        switch (weatherType) {
            case TYPE_WARM:
                break;
            case TYPE_RAIN:
                for (RainDrop drop : rainDropsArray) {
                    drop.render(batch, windSpeed.x);
                }
                break;
            case TYPE_SNOW:
                for (SnowItem snowflake : snowItemsArray) {
                    snowflake.render(batch, windSpeed.x);
                }
                break;
        }
    }


    private void renderSmallParticles() {
        switch (weatherType) {
            case TYPE_RAIN:
                for (RainDrop drop : smallRainDrops) {
                    drop.render(batch, windSpeed.x);
                }
                break;
            case TYPE_SNOW:
                for (SnowItem smallSnowflake : smallSnowItems) {
                    smallSnowflake.render(batch, windSpeed.x);
                }
                break;
        }
    }


    private void renderRainCollisions() {
        if (weatherType == TYPE_RAIN) {
            for (RainCollision collision : rainColiderArray) {
                collision.render(batch);
            }
        }
    }

    private void initRainColiders() {
        rainColiderArray = new RainCollision[RAIN_COLLISIONS_NUMBER];
        for (int i = 0; i < RAIN_COLLISIONS_NUMBER; i++) {
            rainColiderArray[i] = new RainCollision();
        }
    }

    private void initRainDrops() {
        rainDropsArray = new RainDrop[RAIN_DROP_NUMBER / 2];
        smallRainDrops = new RainDrop[RAIN_DROP_NUMBER / 2];
        for (int i = 0; i < RAIN_DROP_NUMBER / 2; i++) {
            // Large drops pass 1.5f; the small ones use the no-argument constructor.
            rainDropsArray[i] = new RainDrop(1.5f);
            smallRainDrops[i] = new RainDrop();
        }
    }

    private void initSnowflakes() {
        snowItemsArray = new SnowItem[RAIN_DROP_NUMBER / 2];
        // The small-snow array has 100 slots; the loop fills index i and 99-i together, so 50
        // passes fill it completely.
        smallSnowItems = new SnowItem[RAIN_DROP_NUMBER];
        for (int i = 0; i < RAIN_DROP_NUMBER / 2; i++) {
            snowItemsArray[i] = new SnowItem(1.5f);
            smallSnowItems[i] = new SnowItem();
            smallSnowItems[RAIN_DROP_NUMBER - i - 1] = new SnowItem();
        }
    }

    /**
     * Any icon text that contains "rain" counts as rain, and everything else counts as warm.
     */
    private int getWeatherType(WeatherEntity entity) {
        return entity.icon.contains("rain") ? TYPE_RAIN : TYPE_WARM;
    }

    /**
     * Each cloud is paired with a clone, and their next fields point at each other, forming a
     * two-element ring. Each clone is placed one cloud width plus a gap to the right: 1404 for
     * Cloud1, 1620 for Cloud2 and 1080 for Cloud3. Cloud4's clone is set half its width left of
     * Cloud3's clone.
     */
    private void setupCloudsList() {

        Cloud1 cloud1 = Cloud1.CreateNewCloud(1401, weatherType);
        Cloud1 cloud1Clone = Cloud1.CreateNewCloud(1401, weatherType);

        cloud1Clone.position.x = (float) (cloud1.position.x + cloud1.getBounds().width + 1404.0);

        cloud1.next = cloud1Clone;
        cloud1Clone.next = cloud1;

        Cloud2 cloud2_1 = Cloud2.CreateNewCloud(1152, weatherType);
        Cloud2 cloud2_1Clone = Cloud2.CreateNewCloud(1152, weatherType);

        // Cloud2 starts at the horizontal middle of Cloud1.
        cloud2_1.position.x = (float) (cloud1.position.x + cloud1.getBounds().width * 0.5);
        cloud2_1Clone.position.x = (float) (cloud2_1.position.x + cloud2_1.getBounds().width + 1620.0);

        cloud2_1.next = cloud2_1Clone;
        cloud2_1Clone.next = cloud2_1;

        Cloud4 cloud4_1 = Cloud4.CreateNewCloud(921, weatherType);

        Cloud3 cloud3_1 = Cloud3.CreateNewCloud(768, weatherType);
        Cloud3 cloud3_1Clone = Cloud3.CreateNewCloud(768, weatherType);

        cloud3_1.position.x = cloud4_1.position.x + cloud4_1.getBounds().width / 2;
        cloud3_1Clone.position.x = cloud3_1.position.x + cloud3_1.getBounds().width + 1080;

        Cloud4 cloud4_1Clone = Cloud4.CreateNewCloud(921, weatherType);

        cloud4_1Clone.position.x = cloud3_1Clone.position.x - cloud4_1Clone.getBounds().width / 2;

        cloud3_1.next = cloud3_1Clone;
        cloud3_1Clone.next = cloud3_1;

        cloud4_1.next = cloud4_1Clone;
        cloud4_1Clone.next = cloud4_1;

        // The insertion order fixes each cloud's index for the skip counter in checkClouds; at
        // level 2, indexes 0, 2, 4 and 6 receive false.
        clouds.add(cloud1);
        clouds.add(cloud1Clone);
        clouds.add(cloud2_1);
        clouds.add(cloud2_1Clone);
        clouds.add(cloud3_1);
        clouds.add(cloud3_1Clone);
        clouds.add(cloud4_1);
        clouds.add(cloud4_1Clone);
    }

    /**
     * Each setter chooses one of the skipCloudyLevel modes used by checkClouds: 2 here, 0 for a
     * clear sky (no clouds drawn), 1 for cloudy.
     */
    public void setPartlyCloudy() {
        skipCloudyLevel = 2;
    }

    public void setClearSky() {
        skipCloudyLevel = 0;
    }

    public void setCloudy() {
        skipCloudyLevel = 1;
    }

    /**
     * Releases the GL resources created in create, including the per-star textures and each cloud,
     * and releases the sounds singleton last.
     */
    @Override
    public void dispose() {
        catSkeletonManager.dispose();
        backgroundWinter.dispose();
        backgroundSummer.dispose();
        backgroundAutumn.dispose();
        shadow.dispose();
        tree.dispose();
        batch.dispose();
        sun.dispose();
        cloudySkyTexture.dispose();
        skyTexture.dispose();
        snowmanTexture.dispose();
        moon.dispose();
        timeline.dispose();
        tabWidget.dispose();
        WeatherIconsManager.Dispose();
        finalShader.dispose();
        font.dispose();

        // Mirrors initSnowflakes by releasing both ends of the 100-slot small-snow array in each
        // pass.
        for (int i = 0; i < RAIN_DROP_NUMBER / 2; i++) {
            rainDropsArray[i].dispose();
            smallRainDrops[i].dispose();
            snowItemsArray[i].dispose();
            smallSnowItems[i].dispose();
            smallSnowItems[RAIN_DROP_NUMBER - i - 1].dispose();
        }

        for (int i = 0; i < RAIN_COLLISIONS_NUMBER; i++) {
            rainColiderArray[i].dispose();
        }

        for (Texture texture : starsTextureArray) {
            texture.dispose();
        }
        for (AbstractCloud cloud : clouds) {
            cloud.dispose();
        }

        SoundsManager.Dispose();
    }

}
