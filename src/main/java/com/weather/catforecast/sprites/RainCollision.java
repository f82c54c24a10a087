/*
 * Plays a six-frame splash at a random spot, with x 0..1079 and y 0..319, and then restarts it at
 * a new x. Frames advance on a fixed step: each call adds 0.05 to deltaTime, and the frame moves
 * on once deltaTime exceeds 0.07, so each frame shows for two calls. The random starting frame
 * keeps many splashes out of step with each other.
 */
package com.weather.catforecast.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class RainCollision {

    private static final float LIFE_TIME = 0.07f;
    private float baseY;
    private int stateCounter = 0;
    private Vector2 coordinates;
    private float deltaTime = 0f;
    Random random;
    private Texture[] textures;
    private Sprite[] sprites;
    private float alpha;
    private float scale;
    private float rotation;

    public RainCollision(){
        random = new Random();
        coordinates = new Vector2();
        coordinates.x = random.nextInt(1080);
        coordinates.y = random.nextInt(320);
        textures = new Texture[6];
        stateCounter = random.nextInt(6);
        textures[0] = new Texture("waterdrops1.png");
        textures[1] = new Texture("waterdrops2.png");
        textures[2] = new Texture("waterdrops3.png");
        textures[3] = new Texture("waterdrops4.png");
        textures[4] = new Texture("waterdrops5.png");
        textures[5] = new Texture("waterdrops6.png");
        sprites = new Sprite[6];
        // Size and opacity shrink with height as ((1920 − y) / 1920)^4, so y 0 gives 1 and y 319
        // gives about 0.48.
        scale = (1920 - coordinates.y) / 1920f;
        scale = (float) Math.pow(scale, 4);
        boolean needFlip = random.nextBoolean();
        for(int i = 0; i < sprites.length; i++){
            Sprite sprite = new Sprite(textures[i]);
            sprite.setAlpha(scale);
            sprite.setScale(scale);
            sprite.setX(coordinates.x);
            sprite.setY(coordinates.y);
            if(needFlip) {
                sprite.flip(true, false);
            }
            sprites[i] = sprite;

        }
    }

    private void resetState() {
        stateCounter = 0;
        coordinates.x = random.nextInt(1080);
        for (Sprite sprite : sprites) {
            sprite.setY(coordinates.y);
            sprite.setX(coordinates.x);
        }
    }

    public void render(
            SpriteBatch batch) {
        deltaTime += 1 / 20f;
        // This is checked before drawing so that index 6 is never used. The reset keeps y, so
        // scale and opacity stay as they were built.
        if (stateCounter > 5) {
            resetState();
        }
        sprites[stateCounter].draw(batch);
        if (deltaTime > LIFE_TIME) {
            deltaTime = 0f;
            stateCounter += 1;
        }
    }

    /**
     * Each instance loads its own six textures and releases them here.
     */
    public void dispose() {
        for (Texture texture : textures) {
            texture.dispose();
        }
    }
}
