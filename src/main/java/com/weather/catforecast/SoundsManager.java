package com.weather.catforecast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Timer;

/**
 * Helper class that manages sounds and music
 */
public class SoundsManager {

    private Music natureDayMusic;
    private Music natureNightMusic;
    private Music rainMusic;
    private Music winterMusic;
    private Music snowMusic;
    private Music pendingMusic;
    private Music currentLoopMusic;
    private Music purringSound;

    private Sound currentSound;
    private Sound inputIdleSound;
    private Sound outputIdleSound;

    private Sound tap1WarmSound;
    private Sound tap2WarmSound;
    private Sound tapRainSound;
    private Sound openUmbrellaSound;
    private Sound closeUmbrellaSound;
    private Sound idle2WarmSound;
    private Sound idle2WinterSound;
    private Sound idle2RainSound;
    private Sound tap1AutumnSound;
    private Sound tap1WinterSound;

    private boolean paused;

    private static volatile SoundsManager object;
    private static boolean gameRunning = true;
    private boolean initialized = false;

    public static SoundsManager GetInstance() {
        if (object == null) {
            object = new SoundsManager();
        }

        return object;
    }

    /**
     * Use to initialize music and sound resources
     */
    public void init() {
        if (!initialized) {
            currentLoopMusic = null;
            natureDayMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/Nature_Day.mp3"));
            natureNightMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/Nature_Night.mp3"));
            winterMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/Nature_Winter.mp3"));
            snowMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/Nature_SnowFall.mp3"));
            rainMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/Rain.wav"));

            tap1WarmSound = Gdx.audio.newSound(Gdx.files.internal("sounds/tap 1 warm.mp3"));
            tap2WarmSound = Gdx.audio.newSound(Gdx.files.internal("sounds/tap2Warm.mp3"));
            tapRainSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Tap Rain.mp3"));

            inputIdleSound = Gdx.audio.newSound(Gdx.files.internal("sounds/input animation.mp3"));
            outputIdleSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Output animation.mp3"));

            openUmbrellaSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Idle Rain Umbrella.mp3"));
            closeUmbrellaSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Idle Rain Umbrella Output.mp3"));

            idle2WarmSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Idle 2 warm.mp3"));
            idle2WinterSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Idle 2 winter.mp3"));
            idle2RainSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Yawning.mp3"));

            purringSound = Gdx.audio.newMusic(Gdx.files.internal("sounds/PurringCycle.mp3"));
            tap1AutumnSound = Gdx.audio.newSound(Gdx.files.internal("sounds/AutumnTap1.mp3"));
            tap1WinterSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Eating_Flake.mp3"));

            initialized = true;
        }
    }

    /**
     * Marks the manager as paused
     */
    public void pause() {
        paused = true;
    }

    /**
     * After a one second delay clears the pause set by {@link #pause() pause}
     * and stops the music left over from a change made while paused, unless it is current again
     */
    public void resume() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                paused = false;
                if (pendingMusic != null && pendingMusic != currentLoopMusic) {
                    pendingMusic.stop();
                }
                pendingMusic = null;
            }
        }, 1f);
    }

    /**
     * Handles new loop music. If pause is active, defers stopping old music until
     * resume.
     *
     * @param loopMusic new music file
     */
    private void handleLoopMusic(Music loopMusic) {
        // check if music changed to new
        if (currentLoopMusic == null || !currentLoopMusic.equals(loopMusic)) {
            loopMusic.setLooping(true);

            // stop currently looping music depending on pause value; while paused, only the music
            // that played at the pause is left for resume, and later ones stop now
            if (!paused) {
                if (currentLoopMusic != null) {
                    currentLoopMusic.stop();
                }
            } else if (pendingMusic == null) {
                pendingMusic = currentLoopMusic;
            } else {
                currentLoopMusic.stop();
            }

            // set new current music and play it
            currentLoopMusic = loopMusic;
            currentLoopMusic.play();
        }
    }

    /**
     * Handles sound
     *
     * @param sound file
     */
    private void handleSounds(Sound sound) {
        // stop old sound
        if (currentSound != null) {
            currentSound.stop();
        }

        // set new sound and play
        currentSound = sound;
        currentSound.play();
    }

    public void playTap1WarmSound() {
        handleSounds(tap1WarmSound);
    }

    public void playTap2WarmSound() {
        handleSounds(tap2WarmSound);
    }

    public void playTap1AutumnSound() {
        handleSounds(tap1AutumnSound);
    }

    public void playTap1WinterSound() {
        handleSounds(tap1WinterSound);
    }

    public void playPurringSound() {
        purringSound.play();
        purringSound.setLooping(true);
    }

    public void stopLoopingMusic() {
        purringSound.stop();
    }

    public void playTapRainSound() {
        handleSounds(tapRainSound);
    }

    public void playInputIdleSound() {
        handleSounds(inputIdleSound);
    }

    public void playOutputIdleSound() {
        handleSounds(outputIdleSound);
    }

    public void playOpenUmbrellaSound() {
        handleSounds(openUmbrellaSound);
    }

    public void playCloseUmbrellaSound() {
        handleSounds(closeUmbrellaSound);
    }

    public void playIdle2WinterSound() {
        handleSounds(idle2WinterSound);
    }

    public void playIdle2RainSound() {
        handleSounds(idle2RainSound);
    }

    public void playIdle2WarmSound() {
        handleSounds(idle2WarmSound);
    }

    /**
     * Use to play winter music
     */
    public void playWinterMusic() {
        handleLoopMusic(winterMusic);

    }

    /**
     * Use to play rain summer music
     */
    public void playRainMusic() {
        handleLoopMusic(rainMusic);
    }

    /**
     * Use to play snow music
     */
    public void playSnowMusic() {
        handleLoopMusic(snowMusic);

    }

    /**
     * Use to play day music
     */
    public void playNatureDayMusic() {
        handleLoopMusic(natureDayMusic);
    }

    /**
     * Use to play night music
     */
    public void playNatureNightMusic() {
        handleLoopMusic(natureNightMusic);
    }

    /**
     * Use to dispose all music and sounds
     */
    public static void Dispose() {
        gameRunning = false;
        object.dispose();
    }

    /**
     * Releases all music and sound resources
     */
    private void dispose() {
        natureDayMusic.dispose();
        natureNightMusic.dispose();
        winterMusic.dispose();
        rainMusic.dispose();
        snowMusic.dispose();

        inputIdleSound.dispose();
        outputIdleSound.dispose();

        tap1WarmSound.dispose();
        tap2WarmSound.dispose();
        tapRainSound.dispose();

        openUmbrellaSound.dispose();
        closeUmbrellaSound.dispose();

        idle2WarmSound.dispose();
        idle2WinterSound.dispose();
        idle2RainSound.dispose();

        tap1AutumnSound.dispose();
        tap1WinterSound.dispose();

        purringSound.dispose();
    }
}
