/*
 * Rain particle that spawns at a random height of 960..1919 and falls in a straight line slanted
 * by the wind.
 */
package com.weather.catforecast.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class RainDrop extends AbstractParticleItem {

    public RainDrop(float speed) {
        this.speed = speed;
        init();
    }

    public RainDrop() {
        init();
    }

    @Override
    protected void init() {
        random = new Random();
        coordinates = new Vector2();
        baseY = random.nextInt(960) + 960;
        coordinates.x = random.nextInt(1263);
        coordinates.y = baseY;
        texture = getTexture();
        sprite = new Sprite(texture);
        float scale;
        // задаем случайный масштаб и прозрачность капли
        switch (random.nextInt(5)) {
            case 0:
                scale = (random.nextInt(80) / 100f) + 1f;
                sprite.setAlpha(scale / 2f);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                scale = (random.nextInt(40) / 100f) + 0.8f;
                sprite.setAlpha(scale / 1.8f);
        }
        // Speed is in pixels per render call, so scale 1 gives 45..54.
        speed = scale * 45 + random.nextInt(10);
        sprite.setScale(scale);
        sprite.setX(coordinates.x);
        sprite.setY(coordinates.y);
    }

    @Override
    protected Texture getTexture() {
        return new Texture("rain_drop.png");
    }

    @Override
    protected void calculateNewPosition(float windSpeed) {
        coordinates.y -= speed;
        // The path leans 2 × windSpeed degrees. At wind 10 and speed 50 the drop moves 50 × tan
        // 20° ≈ 18 pixels left per call, and the sprite is rotated to match.
        coordinates.x -= speed * Math.tan(Math.toRadians(windSpeed * 2f));
        sprite.setRotation(-windSpeed * 2f);
    }

}
