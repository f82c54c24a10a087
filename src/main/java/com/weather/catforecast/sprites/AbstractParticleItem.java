/*
 * Moves and draws one falling particle per render call. The subclass's calculateNewPosition shifts
 * coordinates, and once y falls below 20 the particle respawns at baseY with a random x from 0 to
 * 1262. Subclasses must fill coordinates, random, sprite, texture and baseY in init before the
 * first render.
 */
package com.weather.catforecast.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public abstract class AbstractParticleItem {
    protected Vector2 coordinates;
    protected Random random;
    protected float speed;
    protected Sprite sprite;
    protected Texture texture;
    protected float baseY;

    public void render(
            SpriteBatch batch,
            float windSpeed) {
        calculateNewPosition(windSpeed);
        // On the respawn call the sprite is drawn at its new start point.
        if (coordinates.y < 20) {
            resetState();
        } else {
            sprite.setY(coordinates.y);
            sprite.setX(coordinates.x);
        }
        sprite.draw(batch);
    }

    protected void resetState(){
        coordinates.x = random.nextInt(1263);
        coordinates.y = baseY;
        sprite.setY(coordinates.y);
        sprite.setX(coordinates.x);
    }

    public void dispose() {
        texture.dispose();
    }

    protected abstract Texture getTexture();

    protected abstract void calculateNewPosition(float windSpeed);

    protected abstract void init();
}
