/*
 * Snowflake particle that picks one of two images and falls at 0.7 of its speed per render call.
 * It sways side to side along a sine of its height, and wind only tilts the sprite.
 */
package com.weather.catforecast.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class SnowItem extends AbstractParticleItem {

    private float maxAngleValue;

    public SnowItem(float speed) {
        this.speed = speed;
        init();
    }

    public SnowItem() {
        init();
    }

    @Override
    protected void init() {
        random = new Random();
        coordinates = new Vector2();
        baseY = random.nextInt(960) + 960;
        coordinates.x = random.nextInt(1263);
        coordinates.y = baseY;
        // random is created first because getTexture draws from it.
        texture = getTexture();
        sprite = new Sprite(texture);
        float scale;
        switch (random.nextInt(5)) {
            case 0:
                scale = 1f + (random.nextInt(80) / 100f);
                sprite.setAlpha(scale / 2);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                scale = 0.8f + (random.nextInt(40) / 100f);
                sprite.setAlpha(scale / 1.8f);
        }
        sprite.setScale(scale);
        sprite.setX(coordinates.x);
        sprite.setY(coordinates.y);
        // Scale is at least 0.8, so speed is at least 4 and the division by |maxAngleValue| never
        // meets zero. The random sign sets the direction in which the sway starts.
        speed = scale * 5 + random.nextInt(10);
        maxAngleValue = random.nextBoolean() ? -speed : speed;
    }

    @Override
    protected Texture getTexture() {
        boolean first = random.nextBoolean();
        return new Texture(first ? "Snowflake_01.png" : "Snowflake_02.png");
    }

    @Override
    protected void calculateNewPosition(float windSpeed) {
        coordinates.y -= speed * 0.7;
        // формула "полета" снежинки
        coordinates.x -= Math.sin(coordinates.y / Math.abs(maxAngleValue) / 10f) * maxAngleValue;
        sprite.setRotation(-windSpeed * 2f);

    }

}
