/*
 * Draws a sun or moon that crosses the 1080-pixel width along a half circle as dayTimePercentage
 * goes from 0 to 1. The second layer is always drawn, and the first is drawn over it only in the
 * first and last 30% of the span, where it fades out and then back in. Subclasses supply the image
 * paths and a scale for each position.
 */
package com.weather.catforecast.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class AbstractSkyBody {

    private final static float RADIUS = 540f;
    private final static float START_Y = 690f;
    private Sprite mainBody;
    private Sprite borderBody;
    private Texture texture1;
    private Texture texture2;
    private float textureSize;

    public AbstractSkyBody(){
        texture1 = new Texture(getFirstResource());
        texture2 = new Texture(getSecondResource());
        textureSize = texture1.getWidth();
        borderBody = new Sprite(texture1);
        mainBody = new Sprite(texture2);
    }

    public void render(
            SpriteBatch spriteBatch,
            float dayTimePercentage) {
        float x = 1080 * dayTimePercentage;
        float y = START_Y + calculateY(x);
        // The border alpha is 1 − d/0.3 at the start and 1 − (1 − d)/0.3 at the end, so it is 0.5
        // at d 0.15 and reaches 0 at 0.3 and at 0.7.
        if (dayTimePercentage < 0.3) {
            renderSprite(spriteBatch, mainBody, x, y, dayTimePercentage, 1);
            float outerSunAlpha = dayTimePercentage / 0.3f;
            renderSprite(spriteBatch, borderBody, x, y, dayTimePercentage, 1 - outerSunAlpha);
        } else if (dayTimePercentage > 0.7) {
            renderSprite(spriteBatch, mainBody, x, y, dayTimePercentage, 1);
            float outerSunAlpha = (1 - dayTimePercentage) / 0.3f;
            renderSprite(spriteBatch, borderBody, x, y, dayTimePercentage, 1 - outerSunAlpha);
        } else {
            renderSprite(spriteBatch, mainBody, x, y, dayTimePercentage, 1);
        }
    }

    private void renderSprite(
            SpriteBatch spriteBatch,
            Sprite sprite,
            float x,
            float y,
            float percentage,
            float alpha){
        // Both layers are centred on x using the first texture's width, and alpha is applied only
        // when it is below 1.
        sprite.setX(x - textureSize / 2);
        sprite.setY(y);
        sprite.setScale(getScale(percentage));
        if(alpha < 1){
            sprite.setAlpha(alpha);
        }
        sprite.draw(spriteBatch);
    }

    /**
     * Gives the height of a semicircle of radius 540 centred at x 540: 0 at both edges and 540 in
     * the middle. For x 270 it is √(540² − 270²) ≈ 468, and abs keeps the root real if x leaves
     * 0..1080.
     */
    private float calculateY(float x) {
        x = x - RADIUS;
        return (float) Math.sqrt(Math.abs(RADIUS * RADIUS - x * x));
    }

    protected abstract String getFirstResource();

    protected abstract String getSecondResource();

    protected abstract float getScale(float percentage);

    public void dispose() {
        texture1.dispose();
        texture2.dispose();
    }

}
