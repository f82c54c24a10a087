/*
 * Draws one cloud that drifts left on every render call and can cross-fade between its warm sprite
 * (index 0) and its rain sprite (index 1) after setNeedTextureChange. The drift rate comes from
 * the wind and from the subclass's speedAccelerator. Clouds are linked through next, and goToStart
 * passes the active flag to the next cloud and places that cloud at the right edge. Subclasses
 * supply the two image paths and set speedAccelerator and alpha in their constructors.
 */
package com.weather.catforecast.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public abstract class AbstractCloud {
    public static final float DEFAULT_SPEED_CONSTANT = 0.45f;

    public Vector2 position;
    public AbstractCloud next;
    protected float alpha;
    protected float speedAccelerator;
    private int textureIndex;
    private int oldTextureIndex;
    private float fadeOutAlfa;
    private Sprite[] sprites;
    private Rectangle bounds;
    // флаг активности облака
    public boolean isActive = true;
    private float changingFadeDelta = 0f;


    /**
     * The cloud starts at x 270 with the sprite that getTexture picks, and its bounds take their
     * size from the rain sprite.
     */
    public AbstractCloud(int positionY, int forecastCategory) {
        textureIndex = getTexture(forecastCategory);
        position = new Vector2(270, positionY);
        sprites = new Sprite[2];
        sprites[0] = new Sprite(new Texture(getWarmCloud()));
        sprites[1] = new Sprite(new Texture(getRainCloud()));
        bounds = new Rectangle(position.x, position.y, sprites[1].getWidth(), sprites[1].getHeight());
    }



    /**
     * Switches to the other sprite and fades the previous one out over later render calls.
     * fadeOutAlfa drops by 0.05 per call from 1.0 until it is no longer above 0.1, which takes
     * about 18 calls.
     */
    public void setNeedTextureChange() {
        changingFadeDelta = 0.05f;
        fadeOutAlfa = 1.0f;
        oldTextureIndex = textureIndex;
        textureIndex = textureIndex == 0 ? 1 : 0;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void dispose() {
        sprites[0].getTexture().dispose();
        sprites[1].getTexture().dispose();
    }

    public void render(SpriteBatch batch, Vector2 windSpeed, boolean skip) {
        // сдвиг облака влево с учётом ветра
        position.x -= (DEFAULT_SPEED_CONSTANT + windSpeed.x) * speedAccelerator * 0.25;
        bounds.setPosition(position.x, position.y);

        sprites[textureIndex].setX(bounds.x);
        sprites[textureIndex].setY(bounds.y);
        if (changingFadeDelta > 0f) {
            sprites[oldTextureIndex].setX(bounds.x);
            sprites[oldTextureIndex].setY(bounds.y);

            if (fadeOutAlfa > 0.1) {
                fadeOutAlfa -= changingFadeDelta;
                drawSprite(batch, sprites[textureIndex], alpha, skip);
                drawSprite(batch, sprites[oldTextureIndex], fadeOutAlfa, skip);
            } else {
                changingFadeDelta = 0f;
                drawSprite(batch, sprites[textureIndex], alpha, skip);
            }
        } else {
            drawSprite(batch, sprites[textureIndex], alpha, skip);
        }
    }

    /**
     * skip only stops the drawing; render still moves the cloud and advances the fade.
     */
    private void drawSprite(SpriteBatch batch, Sprite sprite, float alpha, boolean skip){
        if (!skip)
            sprite.draw(batch, alpha);
    }

    /**
     * type is not read here, and next must be set before this is called.
     */
    public void goToStart(int type) {
        next.position.x = 1080;
        isActive = false;
        next.isActive = true;
    }

    public abstract String getRainCloud();

    public abstract String getWarmCloud();

    /**
     * Category 1 selects the rain sprite and every other value selects the warm one.
     */
    public int getTexture(int type) {
        int result = 0;
        switch (type) {
            case 1:
                result = 1;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }
}
