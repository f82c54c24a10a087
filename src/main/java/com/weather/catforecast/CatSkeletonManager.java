/*
 * Drives one Spine cat skeleton through weather, season and touch animations on track 0, with
 * currentAnimationState acting as a hand-written state machine. Public calls either start an
 * animation at once when the cat is idle or, for weather changes, queue the next step in
 * pendingState, pendingAnimation and pendingWeatherType. The shared completion listener then
 * chains the next animation whenever a non-looping one ends. The get… helpers choose animation
 * names from weatherType and seasonType, and several of them also play or stop sounds. init must
 * run before any call that touches the animation state, and render advances, poses and draws the
 * skeleton each frame.
 */
package com.weather.catforecast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

import java.util.Random;

public class CatSkeletonManager {

    /**
     * Drag distance, in the units of the touch coordinates, that turns a press on the cat into a
     * swipe. The test is strictly greater: a drag from (300,400) to (312,416) has length 20 and
     * stays a tap, while (313,416), about 20.6, starts the swipe.
     */
    private static final int DELTA = 20;

    /**
     * Becomes true only in initCurrentSeason, not in init, so isInitialized reports whether a
     * season has been supplied.
     */
    private boolean initialized;

    /**
     * Weather 1 means rain, and any other value is handled as warm by the setters. Together with
     * the season code, these two values drive every animation-name helper below.
     */
    private int seasonType;
    private int weatherType;

    private int neededWeatherType;

    /**
     * Queued weather transition: the state to enter, the animation to start and the weather to
     * adopt when the current non-looping animation completes. -1 in pendingState means nothing is
     * queued. The weather setters also read pendingWeatherType to decide whether a request is
     * redundant.
     */
    private int pendingWeatherType;
    private int pendingState;
    private int pendingSeasonType;
    private int pendingSeasonState;

    private String pendingAnimation;

    private OrthographicCamera camera;
    private SkeletonRenderer renderer;
    private SkeletonRendererDebug debugRenderer;
    private TextureAtlas atlas;
    private Skeleton skeleton;
    /**
     * Spine keeps a listener per TrackEntry, so each setAnimation below is followed by setListener
     * on the new entry. Without that, the new entry's completion would not advance the state
     * machine.
     */
    private AnimationState.AnimationStateListener animationStateListener;
    private AnimationState state;

    private SoundsManager soundsManager;

    /**
     * Codes stored in currentAnimationState and pendingState; the completion listener switches on
     * them to choose what plays next.
     */
    private final static int
            STATE_IDLE = 0,
            STATE_IDLE_CUSTOM = 1,
            STATE_TOUCHED = 2,
            STATE_OPEN_UMBRELLA = 4,
            STATE_IDLE_RAIN = 5,
            STATE_IDLE_INTPUT = 6,
            STATE_CLOSE_UMBRELLA = 7,

            STATE_NEED_OPEN_UMBRELLA = 8,
            STATE_WARM_INPUT = 9,
            STATE_IDLE_OUTPUT = 10,
            STATE_SWIPE_INPUT = 11,
            STATE_SWIPE = 12,
            STATE_STOP_SWIPE = 13;

    /**
     * Can differ from what is actually playing: handleTouchDown sets STATE_TOUCHED while the idle
     * loop keeps running until touch up or a drag.
     */
    private int currentAnimationState;

    /**
     * catTouched holds from a touch down that hit skeletonRect in an accepting state until the
     * next touch up. swipeOutputTouched marks that such a touch began during the swipe-out.
     * catRectTouched is the raw hit result of the last press.
     */
    private boolean catTouched = false;
    private boolean swipeOutputTouched;
    private boolean catRectTouched;

    /**
     * Hit area spanning x 250 to 810 and y 140 to 850, compared directly with the coordinates
     * passed to the touch handlers. startX/startY hold the press point for measuring drag
     * distance.
     */
    private Rectangle skeletonRect;
    private float startX, startY;

    /**
     * Animation names are looked up in the skeleton data by string, so each must match the loaded
     * skeleton.json exactly, spelling included.
     */
    private final static String RAIN_INPUT = "rain input";
    private final static String WARM_INPUT = "warm input";
    private final static String IDLE_WARM = "idle warm";
    private final static String IDLE_WARM_2 = "idle 2 warm";
    private final static String IDLE_RAIN = "idle rain";
    private final static String IDLE_RAIN_2 = "idle 2 rain";
    private final static String IDLE_WINTER = "idle winter";
    private final static String IDLE_WINTER_2 = "idle 2 winter";
    private final static String IDLE_AUTUMN = "idle autumn";
    private final static String IDLE_AUTUMN_2 = "idle 2 autumn";

    private final static String TAP_1_WARM = "tap 1 warm";
    private final static String TAP_2_WARM = "tap 2 warm";
    private final static String TAP_1_RAIN = "tap 1 rain";
    private final static String TAP_2_RAIN = "tap 2 rain";
    private final static String TAP_1_WINTER = "tap 1 winter";
    private final static String TAP_2_WINTER = "tap 2 winter";
    private final static String TAP_1_AUTUMN = "tap 1 autumn";
    private final static String TAP_2_AUTUMN = "tap 2 autumn";

    private final static String IDLE_RAIN_UMBRELLA = "idle rain umbrella";
    private final static String IDLE_RAIN_UMBRELLA_OUTPUT = "idle rain umbrella output";

    private final static String OUTPUT_WARM = "output warm";
    private final static String INPUT_WARM = "input warm";
    private final static String INPUT_RAIN = "input rain";
    private final static String OUTPUT_RAIN = "output rain";
    private final static String OUTPUT_WINTER = "output winter";
    private final static String INPUT_WINTER = "input winter";
    private final static String INPUT_AUTUMN = "input autumn";
    private final static String OUTPUT_AUTUMN = "output autumn";

    private final static String SWIPE_OUTPUT_WARM = "swipe output warm";
    private final static String SWIPE_CYCLE_WARM = "swipe cikle warm";
    private final static String SWIPE_INPUT_WARM = "swipe input warm";

    private final static String SWIPE_OUTPUT_RAIN = "swipe output rain";
    private final static String SWIPE_CYCLE_RAIN = "swipe cikle rain";
    private final static String SWIPE_INPUT_RAIN = "swipe input rain";

    private final static String SWIPE_OUTPUT_WINTER = "swipe output winter";
    private final static String SWIPE_CYCLE_WINTER = "swipe cikle winter";
    private final static String SWIPE_INPUT_WINTER = "swipe input winter";

    private final static String SWIPE_OUTPUT_AUTUMN = "swipe output autumn";
    private final static String SWIPE_CYCLE_AUTUMN = "swipe cikle autumn";
    private final static String SWIPE_INPUT_AUTUMN = "swipe input autumn";


    /**
     * -1 in the pending fields marks nothing queued. Weather 0 and season 0 hold until
     * initCurrentWeather and initCurrentSeason supply real values.
     */
    public CatSkeletonManager() {
        initialized = false;
        pendingWeatherType = -1;
        pendingState = -1;
        pendingSeasonType = -1;
        pendingSeasonState = -1;
        seasonType = 0;
        weatherType = 0;
        catTouched = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Loads skeleton.atlas and skeleton.json, then builds the skeleton, the mixes, the
     * AnimationState and the completion listener. It starts no animation, so setStartAnimation has
     * to follow. render, the touch handlers and tapTheCat must not run before this.
     */
    public void init(OrthographicCamera camera) {
        this.camera = camera;

        soundsManager = SoundsManager.GetInstance();

        renderer = new SkeletonRenderer();
        // Must agree with how the atlas textures were exported, or semi-transparent edges blend
        // wrongly.
        renderer.setPremultipliedAlpha(false);
        debugRenderer = new SkeletonRendererDebug();
        debugRenderer.setBoundingBoxes(true);
        debugRenderer.setRegionAttachments(true);

        atlas = new TextureAtlas(Gdx.files.internal("skeleton.atlas"));

        SkeletonJson json = new SkeletonJson(atlas); // This loads skeleton JSON data, which is stateless.
        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("skeleton.json"));

        skeleton = new Skeleton(skeletonData); // Skeleton holds skeleton state (bone positions, slot attachments, etc).
        // Puts the skeleton root at (540, 150), near the bottom centre of skeletonRect, whose x
        // range 250 to 810 centres on 530.
        skeleton.setPosition(540, 150);

        AnimationStateData stateData = new AnimationStateData(skeletonData); // Defines mixing (crossfading) between animations.
        skeletonRect = new Rectangle(250, 140, 560, 710);
        currentAnimationState = STATE_IDLE;

        // Only these pairs crossfade over 0.2 seconds. Any other change on track 0 uses the data's
        // default mix, which is 0 unless set, so it cuts instantly.
        stateData.setMix(IDLE_AUTUMN, TAP_1_AUTUMN, 0.2f);
        stateData.setMix(IDLE_RAIN, TAP_1_RAIN, 0.2f);
        stateData.setMix(IDLE_WARM, TAP_1_WARM, 0.2f);
        stateData.setMix(IDLE_WARM, TAP_2_WARM, 0.2f);

        stateData.setMix(OUTPUT_WINTER, INPUT_AUTUMN, 0.2f);
        stateData.setMix(OUTPUT_WINTER, INPUT_WARM, 0.2f);

        state = new AnimationState(stateData);

        animationStateListener = new AnimationState.AnimationStateListener() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Whole loops played so far, truncated. For a looping 2-second idle, complete
                // fires at track times 2, 4, 6… giving 1, 2, 3…; for a one-shot it is about 1.
                int loopCount = (int) (entry.getTrackTime() / entry.getAnimationEnd());
                switch (currentAnimationState) {
                    // After a tap, a queued weather change takes priority over returning to idle.
                    // A loop of the idle still playing under a held finger ends nothing.
                    case STATE_TOUCHED:
                        if (entry.getLoop()) break;
                        // Queue hand-off, repeated in the other one-shot states: play the queued
                        // step's sound, enter it, start its animation once, adopt its weather,
                        // then clear the queue. pendingAnimation was resolved when it was queued,
                        // so it reflects the weather and season of that moment.
                        if (pendingState != -1) {
                            playPendingAnimationSound(pendingState);
                            currentAnimationState = pendingState;
                            state.setAnimation(0, pendingAnimation, false);
                            weatherType = pendingWeatherType;
                            pendingState = -1;
                            pendingWeatherType = -1;
                        } else {
                            currentAnimationState = STATE_IDLE;
                            state.setAnimation(0, getIdleAnimation(), true);
                        }
                        state.getCurrent(0).setListener(animationStateListener);
                        break;
                    case STATE_IDLE: {

                        // Switches to the one-shot second idle on every fifth idle loop, at counts
                        // 5, 10, 15… With a 2-second idle, the variation first plays after 10
                        // seconds. Other loops leave the looping entry and its listener in place.
                        if ((loopCount % 5 == 0)) {
                            state.setAnimation(0, getIdle2Animation(), false);
                            currentAnimationState = STATE_IDLE_CUSTOM;
                            state.getCurrent(0).setListener(animationStateListener);
                        }

                    }
                    break;
                    case STATE_IDLE_CUSTOM: {
                        // A weather change queued during the second idle is applied when it ends;
                        // otherwise the cat returns to the looping idle for the current weather
                        // and season.
                        if (pendingState != -1) {
                            playPendingAnimationSound(pendingState);
                            currentAnimationState = pendingState;
                            state.setAnimation(0, pendingAnimation, false);
                            weatherType = pendingWeatherType;
                            state.getCurrent(0).setListener(animationStateListener);
                            pendingState = -1;
                            pendingWeatherType = -1;
                        } else {
                            currentAnimationState = STATE_IDLE;
                            state.setAnimation(0, getIdleAnimation(), true);
                            state.getCurrent(0).setListener(animationStateListener);
                        }
                    }
                    break;

                    // Reached after the umbrella has opened; the idle chosen next comes from the
                    // weatherType current at that moment.
                    case STATE_OPEN_UMBRELLA: {
                        if (pendingState != -1) {
                            playPendingAnimationSound(pendingState);
                            currentAnimationState = pendingState;
                            state.setAnimation(0, pendingAnimation, false);
                            weatherType = pendingWeatherType;
                            pendingState = -1;
                            pendingWeatherType = -1;
                        } else {
                            currentAnimationState = STATE_IDLE;
                            state.setAnimation(0, getIdleAnimation(), true);
                        }
                        state.getCurrent(0).setListener(animationStateListener);
                    }
                    break;
                    case STATE_CLOSE_UMBRELLA: {
                        // The rain output always follows putting the umbrella away, whatever the
                        // season. weatherType was already set to 0 when the close began, so the
                        // input that comes next is the season's.
                        soundsManager.playOutputIdleSound();
                        state.setAnimation(0, OUTPUT_RAIN, false);
                        currentAnimationState = STATE_IDLE_OUTPUT;
                        state.getCurrent(0).setListener(animationStateListener);
                    }
                    break;
                    case STATE_IDLE_OUTPUT: {
                        // getIdleInput reads weatherType and seasonType now, so changes stored
                        // while the output played decide the input. For example, weather set to 1
                        // picks INPUT_RAIN, and season changed from 3 to 0 picks INPUT_WINTER.
                        state.setAnimation(0, getIdleInput(), false);
                        currentAnimationState = STATE_IDLE_INTPUT;
                        state.getCurrent(0).setListener(animationStateListener);
                    }
                    break;
                    case STATE_IDLE_INTPUT: {
                        // A queued change whose weather differs from the one just entered runs
                        // before the cat settles. A queued close-umbrella goes straight to
                        // OUTPUT_RAIN with its output sound instead of the umbrella-closing
                        // animation.
                        if (pendingState != -1 && weatherType != pendingWeatherType) {

                            if (pendingState == STATE_CLOSE_UMBRELLA) {
                                soundsManager.playOutputIdleSound();
                                currentAnimationState = STATE_IDLE_OUTPUT;
                                state.setAnimation(0, OUTPUT_RAIN, false);
                            } else {
                                currentAnimationState = pendingState;
                                state.setAnimation(0, pendingAnimation, false);
                            }

                            weatherType = pendingWeatherType;
                            state.getCurrent(0).setListener(animationStateListener);
                            pendingState = -1;
                            pendingWeatherType = -1;
                        } else if (weatherType == 1) {
                            soundsManager.playOpenUmbrellaSound();
                            state.setAnimation(0, IDLE_RAIN_UMBRELLA, false);
                            currentAnimationState = STATE_OPEN_UMBRELLA;
                        } else {
                            state.setAnimation(0, getIdleAnimation(), true);
                            currentAnimationState = STATE_IDLE;

                        }

                        // Drops a queued change that matched the current weather, so it is not
                        // replayed from a later state.
                        if (pendingState != -1) {
                            pendingState = -1;
                            pendingWeatherType = -1;
                        }

                        state.getCurrent(0).setListener(animationStateListener);
                    }
                    break;

                    //Swipe sequence
                    case STATE_SWIPE_INPUT: {
                        // The swipe-in has finished, so the looping cycle starts along with the
                        // purring sound. Its loops fall to the default branch, and nothing changes
                        // until handleTouchUp.
                        currentAnimationState = STATE_SWIPE;
                        state.setAnimation(0, getSwipe(), true);
                        state.getCurrent(0).setListener(animationStateListener);
                    }
                    break;
                    case STATE_STOP_SWIPE: {
                        // When the swipe-out finishes, the cat returns to idle or runs a weather
                        // change queued during the swipe.
                        if (pendingState != -1) {
                            playPendingAnimationSound(pendingState);
                            currentAnimationState = pendingState;
                            state.setAnimation(0, pendingAnimation, false);
                            weatherType = pendingWeatherType;
                            pendingState = -1;
                            pendingWeatherType = -1;
                        } else {
                            currentAnimationState = STATE_IDLE;
                            state.setAnimation(0, getIdleAnimation(), true);
                        }
                        state.getCurrent(0).setListener(animationStateListener);
                    }
                    break;

                    // Completions of states that need no action, including every STATE_SWIPE loop,
                    // land here.
                    default: {
                        break;
                    }
                }
            }

            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }
        };
    }

    /**
     * Only the two states the weather setters can queue have sounds here; any other code plays
     * nothing.
     */
    private void playPendingAnimationSound(int state) {
        switch (state) {
            case STATE_CLOSE_UMBRELLA:
                soundsManager.playCloseUmbrellaSound();
                break;
            case STATE_IDLE_OUTPUT:
                soundsManager.playOutputIdleSound();
                break;
        }
    }

    /**
     * Sets the season and marks the manager initialized; unlike setSeasonType, it plays no
     * transition.
     */
    public void initCurrentSeason(int seasonType) {
        this.seasonType = seasonType;
        this.pendingSeasonType = seasonType;
        initialized = true;
    }

    /**
     * Storing the value in pendingWeatherType too makes the matching setter treat a repeat as
     * redundant. For example, after initCurrentWeather(1), setWeatherTypeRain returns false.
     */
    public void initCurrentWeather(int weatherType) {
        this.weatherType = weatherType;
        this.pendingWeatherType = weatherType;
    }

    /**
     * Weather is only routed when it differs from the current value. The season is always passed
     * on, and setSeasonType ignores an unchanged season itself.
     */
    public void setWeatherSeasonValues(int weatherType, int seasonType) {

        if (weatherType != this.weatherType) {
            setWeatherType(weatherType);
        }

        setSeasonType(seasonType);
    }

    public void setSeasonType(int seasonType) {
        if (seasonType == this.seasonType) return;
        if (pendingSeasonType != -1) pendingSeasonType = -1;

        // Only an idle cat in non-rain weather animates the change. Because seasonType is assigned
        // after getIdleOutput, the old season's output plays, and the chain then brings the new
        // season's input and idle: 3 to 0 gives OUTPUT_AUTUMN, INPUT_WINTER, IDLE_WINTER. In other
        // states, or in rain, the next animation chosen simply uses the new season.
        if ((currentAnimationState == STATE_IDLE || currentAnimationState == STATE_IDLE_CUSTOM)
                && weatherType != 1) {
            state.setAnimation(0, getIdleOutput(), false);
            currentAnimationState = STATE_IDLE_OUTPUT;
            state.getCurrent(0).setListener(animationStateListener);
        }
        this.seasonType = seasonType;
    }

    /**
     * Returns false when init has not run, or when rain is current with no warm change queued;
     * otherwise it accepts the request and returns true. Any earlier queued change is discarded
     * first, so only the latest request survives.
     */
    public boolean setWeatherTypeRain() {
        if (state == null) return false;
        if (this.weatherType == 1 &&
                (pendingWeatherType == 1 || pendingWeatherType == -1))
            return false;

        if (pendingState != -1) {
            pendingState = -1;
            pendingWeatherType = -1;
        }

        // While the umbrella is opening, nothing new is started or queued; a change queued before
        // was already dropped just above.
        if (currentAnimationState == STATE_OPEN_UMBRELLA) return true;

        // From idle the change starts at once. getIdleOutput runs before weatherType becomes 1, so
        // it plays the old season's output, such as OUTPUT_WARM in season 1. The chain then
        // continues with INPUT_RAIN, the umbrella opening and the rain idle.
        if (currentAnimationState == STATE_IDLE || currentAnimationState == STATE_IDLE_CUSTOM) {
            currentAnimationState = STATE_IDLE_OUTPUT;
            soundsManager.playOutputIdleSound();
            state.setAnimation(0, getIdleOutput(), false);
            this.weatherType = 1;
            pendingWeatherType = -1;

            state.getCurrent(0).setListener(animationStateListener);
        } else {
            // played once the current animation completes
            pendingState = STATE_IDLE_OUTPUT;
            // The name is resolved now, from the weather and season of this moment, and
            // getIdleOutput plays its sound now even though the animation waits.
            pendingAnimation = getIdleOutput();
            pendingWeatherType = 1;
        }

        return true;
    }

    /**
     * Counterpart of setWeatherTypeRain for non-rain weather: false if uninitialised, or if
     * already warm with no rain queued. It has no umbrella-opening shortcut.
     */
    public boolean setWeatherTypeWarm() {
        if (state == null) return false;
        if (this.weatherType == 0
                && (pendingWeatherType == 0 || pendingWeatherType == -1))
            return false;

        if (pendingState != -1) {
            pendingState = -1;
            pendingWeatherType = -1;
        }
        if (currentAnimationState == STATE_IDLE || currentAnimationState == STATE_IDLE_CUSTOM) {

            // From idle the umbrella is put away first, then the chain plays OUTPUT_RAIN, the
            // season's input and the season's idle. weatherType is set to 0 right away, which is
            // why that input is the season's.
            currentAnimationState = STATE_CLOSE_UMBRELLA;
            soundsManager.playCloseUmbrellaSound();
            state.setAnimation(0, IDLE_RAIN_UMBRELLA_OUTPUT, false);
            this.weatherType = 0;
            pendingWeatherType = -1;

            state.getCurrent(0).setListener(animationStateListener);
        } else {
            // played once the current animation completes
            pendingState = STATE_CLOSE_UMBRELLA;
            pendingAnimation = IDLE_RAIN_UMBRELLA_OUTPUT;
            pendingWeatherType = 0;
        }
        return true;
    }

    /**
     * Nothing plays before this, so call it after init and the initCurrent… methods.
     */
    public void setStartAnimation() {
        currentAnimationState = STATE_IDLE;
        state.setAnimation(0, getIdleAnimation(), true);
        state.getCurrent(0).setListener(animationStateListener);
    }

    /**
     * Any value other than 1 is treated as warm.
     */
    public void setWeatherType(int weatherType) {
        if (weatherType == 1) {
            setWeatherTypeRain();
        } else {
            setWeatherTypeWarm();
        }
    }

    /**
     * Starts a tap at once from any state, replacing the current animation. Its completion runs
     * the STATE_TOUCHED branch, which returns to idle or applies a queued weather change.
     */
    public void tapTheCat() {
        currentAnimationState = STATE_TOUCHED;
        state.setAnimation(0, getTap(), false);
        state.getCurrent(0).setListener(animationStateListener);
    }

    public boolean handleTouchDown(float screenX, float screenY) {

        // Recorded on every press, so handleTouchDragged can report whether the touch belongs to
        // the cat even when no interaction starts.
        catRectTouched = skeletonRect.contains(screenX, screenY);

        // Only these states start an interaction; presses during the second idle or any transition
        // only update the hit test. The idle keeps playing, and STATE_TOUCHED lets touch up or a
        // drag decide between a tap and a swipe.
        if (currentAnimationState == STATE_IDLE_RAIN ||
                currentAnimationState == STATE_IDLE) {
            catTouched = catRectTouched;

            if (catTouched) {
                swipeOutputTouched = false;
                currentAnimationState = STATE_TOUCHED;
                startX = screenX;
                startY = screenY;
            }

        } else if (currentAnimationState == STATE_STOP_SWIPE){
            // A press during the swipe-out also enters STATE_TOUCHED, but with swipeOutputTouched
            // set, so releasing plays no tap. The swipe-out's completion then goes through the
            // STATE_TOUCHED branch, and dragging can still start a new swipe.
            catTouched = catRectTouched;

            if (catTouched) {
                swipeOutputTouched = true;
                currentAnimationState = STATE_TOUCHED;
                startX = screenX;
                startY = screenY;
            }
        }
        return catRectTouched;
    }

    /**
     * A plain press and release plays the tap. Releasing during the swipe-in or swipe cycle plays
     * the swipe-out, whose helper stops the looping music. catTouched is cleared in every case, so
     * later drags are not claimed.
     */
    public void handleTouchUp() {
        if (catTouched) {
            if (currentAnimationState == STATE_TOUCHED && !swipeOutputTouched) {
                state.setAnimation(0, getTap(), false);
                state.getCurrent(0).setListener(animationStateListener);
            } else if (currentAnimationState == STATE_SWIPE || currentAnimationState == STATE_SWIPE_INPUT) {
                currentAnimationState = STATE_STOP_SWIPE;
                state.setAnimation(0, getSwipeOutput(), false);
                state.getCurrent(0).setListener(animationStateListener);
            }
        }

        catTouched = false;
    }

    /**
     * Returns true for every drag of a touch that began on the cat, otherwise the raw hit result
     * of the press. Moving more than DELTA from the press point starts the swipe-in. Because the
     * state then leaves STATE_TOUCHED, this happens at most once per touch.
     */
    public boolean handleTouchDragged(float screenX, float screenY) {
        if (catTouched) {
            if (currentAnimationState == STATE_TOUCHED) {
                Vector2 v = new Vector2(screenX - startX, screenY - startY);
                if (v.len() > DELTA) {
                    currentAnimationState = STATE_SWIPE_INPUT;
                    state.setAnimation(0, getSwipeInput(), false);
                    state.getCurrent(0).setListener(animationStateListener);
                }
            }
            return true;
        }
        return catRectTouched;
    }

    // weather 1 is rain; seasons 0 winter, 1 and 2 warm, 3 autumn
    private String getIdleAnimation() {
        // Seasons outside 0 to 3 yield null; every name helper below follows the same pattern.
        if (weatherType == 1) {
            return IDLE_RAIN;
        } else {
            switch (seasonType) {
                case 0:
                    return IDLE_WINTER;
                case 1:
                    return IDLE_WARM;
                case 2:
                    return IDLE_WARM;
                case 3:
                    return IDLE_AUTUMN;
                default:
                    return null;
            }
        }
    }

    /**
     * Plays the matching sound as a side effect of choosing the name, so call it only when the
     * animation really starts. Season 3 uses the warm sound with the autumn animation.
     */
    private String getIdle2Animation() {
        if (weatherType == 1) {
            soundsManager.playIdle2RainSound();
            return IDLE_RAIN_2;
        } else {
            switch (seasonType) {
                case 0:
                    soundsManager.playIdle2WinterSound();
                    return IDLE_WINTER_2;
                case 1:
                    soundsManager.playIdle2WarmSound();
                    return IDLE_WARM_2;
                case 2:
                    soundsManager.playIdle2WarmSound();
                    return IDLE_WARM_2;
                case 3:
                    soundsManager.playIdle2WarmSound();
                    return IDLE_AUTUMN_2;
                default:
                    return null;
            }
        }
    }

    /**
     * Plays the output sound on every call, including when the name is only being queued.
     */
    private String getIdleOutput() {
        soundsManager.playOutputIdleSound();
        if (weatherType == 1) {
            return OUTPUT_RAIN;
        } else {
            switch (seasonType) {
                case 0:
                    return OUTPUT_WINTER;
                case 1:
                    return OUTPUT_WARM;
                case 2:
                    return OUTPUT_WARM;
                case 3:
                    return OUTPUT_AUTUMN;
                default:
                    return null;
            }
        }
    }

    /**
     * Plays the input sound on each call. It is called from the STATE_IDLE_OUTPUT completion,
     * after any weather or season change has been stored.
     */
    private String getIdleInput() {
        soundsManager.playInputIdleSound();
        if (weatherType == 1) {
            return INPUT_RAIN;
        } else {
            switch (seasonType) {
                case 0:
                    return INPUT_WINTER;
                case 1:
                    return INPUT_WARM;
                case 2:
                    return INPUT_WARM;
                case 3:
                    return INPUT_AUTUMN;
                default:
                    return null;
            }
        }
    }

    /**
     * Swipe-in for the current weather and season; unlike the other swipe helpers, it plays no
     * sound.
     */
    private String getSwipeInput() {
        if (weatherType == 1) {
            return SWIPE_INPUT_RAIN;
        } else {
            switch (seasonType) {
                case 0:
                    return SWIPE_INPUT_WINTER;
                case 1:
                    return SWIPE_INPUT_WARM;
                case 2:
                    return SWIPE_INPUT_WARM;
                case 3:
                    return SWIPE_INPUT_AUTUMN;
                default:
                    return null;
            }
        }
    }

    /**
     * Stops the looping music on every call before choosing the swipe-out name.
     */
    private String getSwipeOutput() {
        soundsManager.stopLoopingMusic();
        if (weatherType == 1) {
            return SWIPE_OUTPUT_RAIN;
        } else {
            switch (seasonType) {
                case 0:
                    return SWIPE_OUTPUT_WINTER;
                case 1:
                    return SWIPE_OUTPUT_WARM;
                case 2:
                    return SWIPE_OUTPUT_WARM;
                case 3:
                    return SWIPE_OUTPUT_AUTUMN;
                default:
                    return null;
            }
        }
    }

    /**
     * Looping swipe cycle; calling it starts the purring sound.
     */
    private String getSwipe() {
        soundsManager.playPurringSound();
        if (weatherType == 1) {
            return SWIPE_CYCLE_RAIN;
        } else {
            switch (seasonType) {
                case 0:
                    return SWIPE_CYCLE_WINTER;
                case 1:
                    return SWIPE_CYCLE_WARM;
                case 2:
                    return SWIPE_CYCLE_WARM;
                case 3:
                    return SWIPE_CYCLE_AUTUMN;
                default:
                    return null;
            }
        }
    }

    /**
     * Every tap goes through getTap1, whose sound plays as part of choosing the name.
     */
    private String getTap() {
        return getTap1();
    }

    private String getTap1() {
        if (weatherType == 1) {
            soundsManager.playTapRainSound();
            return TAP_1_RAIN;
        } else {
            switch (seasonType) {
                case 0:
                    soundsManager.playTap1WinterSound();
                    return TAP_1_WINTER;
                case 1:
                    // nextInt() % 2 is 0 for even values and 1 or -1 for odd ones, so the two warm
                    // taps are picked about equally often.
                    if ((new Random()).nextInt() % 2 == 0) {
                        soundsManager.playTap1WarmSound();
                        return TAP_1_WARM;
                    }
                    soundsManager.playTap2WarmSound();
                    return TAP_2_WARM;
                case 2:
                    if ((new Random()).nextInt() % 2 == 0) {
                        soundsManager.playTap1WarmSound();
                        return TAP_1_WARM;
                    }
                    soundsManager.playTap2WarmSound();
                    return TAP_2_WARM;
                case 3:
                    soundsManager.playTap1AutumnSound();
                    return TAP_1_AUTUMN;
                default:
                    return null;
            }
        }
    }

    /**
     * Second tap variant for each weather and season, chosen without any sound.
     */
    private String getTap2() {
        if (weatherType == 1) {
            return TAP_2_RAIN;
        } else {
            switch (seasonType) {
                case 0:
                    return TAP_2_WINTER;
                case 1:
                    return TAP_2_WARM;
                case 2:
                    return TAP_2_WARM;
                case 3:
                    return TAP_2_AUTUMN;
                default:
                    return null;
            }
        }
    }

    public void render(SpriteBatch batch) {
        // Completion callbacks, and every chained animation change with them, fire while the state
        // is updated and applied here. The caller's batch must already be begun for the draw.
        state.update(Gdx.graphics.getDeltaTime()); // Update the animation time.

        // The debug shape renderer follows the camera, while the skeleton is drawn with whatever
        // projection the batch already has.
        debugRenderer.getShapeRenderer().setProjectionMatrix(camera.combined);

        state.apply(skeleton); // Poses skeleton using current animations. This sets the bones' local SRT.
        skeleton.updateWorldTransform(); // Uses the bones' local SRT to compute their world SRT.

        renderer.draw(batch, skeleton); // Draw the skeleton images.
    }

    /**
     * Frees the atlas textures and the debug shape renderer; render must not be called afterwards.
     */
    public void dispose() {
        atlas.dispose();
        debugRenderer.getShapeRenderer().dispose();
    }

}
