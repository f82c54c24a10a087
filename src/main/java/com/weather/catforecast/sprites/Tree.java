/*
 * Draws a tree that sways on each render call, with trunk and crown images chosen by a season
 * index from 0 to 3. Season 0 uses the winter trunk with no crown, 1 and 2 use the warm trunk and
 * crown, and 3 uses the warm trunk with the autumn crown. setNeedTextureChange cross-fades from
 * the old season's sprites to the new ones over about 18 calls. Wind above 20 makes the crown sway
 * faster around a larger base angle and starts the trunk swaying too.
 */
package com.weather.catforecast.sprites;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Tree {

    public final static float CROWN_ANGLE_DELTA = 0.08f;
    public final static float CROWN_ANGLE_DELTA_WINDY = 0.16f;
    public final static float TRUNK_ANGLE_DELTA = 0.05f;
    private final static float WIND_BORDER = 20f;
    private final static float MAX_CROWN_ANGLE = 4f;
    private final static float MAX_CROWN_ANGLE_WINDY = 8f;
    private final static float DEFAULT_CROWN_ANGLE = 5f;
    private final static float DEFAULT_CROWN_ANGLE_WINDY = 10f;
    private final static float DEFAULT_TRUNK_ANGLE = 5f;
    private float currentCrownAngle = 0f;
    private float currentTrunkAngle = 0f;
    private int textureIndex;
    private int oldTextureIndex;
    private float fadeOutAlfa;
    private float changingFadeDelta = 0f;
    private int signOfRotation = -1;
    private Sprite[] crownSprites;
    private Sprite[] trunkSprites;
    private Texture crownTextureAutumn;
    private Texture trunkTextureSummer;
    private Texture crownTextureSummer;
    private Texture trunkTextureWinter;

    /**
     * season indexes both four-slot arrays, so it must be 0..3.
     */
    public Tree(int x, int y, int season) {
        textureIndex = season;
        crownTextureSummer = new Texture("crown_warm.png");
        trunkTextureSummer = new Texture("trunk_warm.png");
        trunkTextureWinter = new Texture("Trunk_Winter.png");
        crownTextureAutumn = new Texture("Fall_FrontTree_Leaves.png");

        Sprite trunkSpriteWarm = new Sprite(trunkTextureSummer);
        Sprite crownSpriteWarm = new Sprite(crownTextureSummer);
        Sprite trunkSpriteWinter = new Sprite(trunkTextureWinter);
        Sprite crownSpriteAutumn = new Sprite(crownTextureAutumn);

        trunkSpriteWarm.setX(x);
        trunkSpriteWarm.setY(y);
        trunkSpriteWinter.setX(x);
        trunkSpriteWinter.setY(y);

        // задаем координаты кроны
        float crownX = x - trunkSpriteWarm.getWidth() / 2 + crownSpriteWarm.getWidth() * 0.1f;
        float crownY = y + trunkSpriteWarm.getHeight() * 0.75f;
        crownSpriteWarm.setX(crownX);
        crownSpriteWarm.setY(crownY);

        crownSpriteAutumn.setX(crownX);
        crownSpriteAutumn.setY(crownY);

        // задаем центр поворота
        crownSpriteAutumn.setOrigin(crownSpriteWarm.getWidth() / 2, 0);
        // Both crowns pivot at the bottom centre of the warm crown, so rotation swings them about
        // their base.
        crownSpriteWarm.setOrigin(crownSpriteWarm.getWidth() / 2, 0);

        // Slots 1..3 share one warm trunk sprite. A fade between those seasons therefore draws the
        // same image twice, once at full alpha and once at the fading alpha.
        trunkSprites = new Sprite[4];
        trunkSprites[0] = trunkSpriteWinter;
        trunkSprites[1] = trunkSpriteWarm;
        trunkSprites[2] = trunkSpriteWarm;
        trunkSprites[3] = trunkSpriteWarm;

        crownSprites = new Sprite[4];
        // Season 0 has no crown, and render skips the crown whenever the new or old index is 0.
        crownSprites[0] = null;
        crownSprites[1] = crownSpriteWarm;
        crownSprites[2] = crownSpriteWarm;
        crownSprites[3] = crownSpriteAutumn;
    }

    /**
     * Uses the same fade as the clouds: fadeOutAlfa falls by 0.05 per call from 1.0. Calling this
     * again mid-fade restarts the fade from the current season.
     */
    public void setNeedTextureChange(int season) {
        changingFadeDelta = 0.05f;
        fadeOutAlfa = 1.0f;
        oldTextureIndex = textureIndex;
        textureIndex = season;
    }

    public void render(SpriteBatch batch, float windSpeed) {
        float maxAngleValue;
        float angleDelta;
        float baseAngle;
        float deltaTrunk;
        if (windSpeed > WIND_BORDER) {
            maxAngleValue = MAX_CROWN_ANGLE_WINDY;
            angleDelta = CROWN_ANGLE_DELTA_WINDY;
            baseAngle = DEFAULT_CROWN_ANGLE_WINDY;
            deltaTrunk = TRUNK_ANGLE_DELTA;
        } else {
            maxAngleValue = MAX_CROWN_ANGLE;
            angleDelta = CROWN_ANGLE_DELTA;
            baseAngle = DEFAULT_CROWN_ANGLE;
            deltaTrunk = 0f;
        }
        // The direction turns back toward 0 once |angle| reaches 4 in both modes. At 0.08 per
        // frame, going from 0 to 4 takes 50 calm frames or 25 windy frames.
        if (Math.abs(currentCrownAngle) >= MAX_CROWN_ANGLE) {
            signOfRotation = currentCrownAngle > 0 ? -1 : 1;
        }
        currentCrownAngle += (signOfRotation * angleDelta);
        // The trunk angle changes only in strong wind and follows the crown's direction; in calm
        // wind it keeps its last value.
        currentTrunkAngle += (signOfRotation * deltaTrunk);
        // Damping factor for the displayed angles. It is 1/3 at angle 0, 4/(12 + 8) = 0.2 at angle
        // ±4 in calm wind, and 8/(24 + 8) = 0.25 in strong wind. A calm crown therefore shows 5 ±
        // 0.8 degrees and a windy one 10 ± 1.
        float alphaTrunk = maxAngleValue / (3f * maxAngleValue + 2f * Math.abs(currentCrownAngle));
        // During a fade the new sprites are drawn at full alpha and the old ones over them at
        // fadeOutAlfa. Crowns are drawn after trunks so they cover them.
        if (changingFadeDelta > 0f) {
            if (fadeOutAlfa > 0.1) {
                fadeOutAlfa -= changingFadeDelta;
                drawSprite(trunkSprites[textureIndex], batch, currentTrunkAngle * alphaTrunk + DEFAULT_TRUNK_ANGLE, 1);
                drawSprite(trunkSprites[oldTextureIndex], batch, currentTrunkAngle * alphaTrunk + DEFAULT_TRUNK_ANGLE, fadeOutAlfa);

                if (textureIndex != 0) {
                    drawSprite(crownSprites[textureIndex], batch, currentCrownAngle * alphaTrunk + baseAngle, 1f);
                }
                if (oldTextureIndex != 0) {
                    drawSprite(crownSprites[oldTextureIndex], batch, currentCrownAngle * alphaTrunk + baseAngle, fadeOutAlfa);
                }
            } else {
                changingFadeDelta = 0f;
                drawSprite(trunkSprites[textureIndex], batch, currentTrunkAngle * alphaTrunk + DEFAULT_TRUNK_ANGLE, 1);
                if (textureIndex != 0) {
                    drawSprite(crownSprites[textureIndex], batch, currentCrownAngle * alphaTrunk + baseAngle, 1f);
                }
            }

        } else {
            drawSprite(trunkSprites[textureIndex], batch, currentTrunkAngle * alphaTrunk + DEFAULT_TRUNK_ANGLE, 1);
            if (textureIndex != 0) {
                drawSprite(crownSprites[textureIndex], batch, currentCrownAngle * alphaTrunk + baseAngle, 1f);
            }
        }
    }

    /**
     * Rotation and alpha are set on every draw because sprites are shared between seasons and may
     * still hold a faded alpha from the last call.
     */
    private void drawSprite(Sprite sprite, SpriteBatch batch, float rotation, float alpha) {
        sprite.setRotation(rotation);
        sprite.setAlpha(alpha);
        sprite.draw(batch);
    }

    public void dispose() {
        trunkTextureSummer.dispose();
        crownTextureSummer.dispose();
        trunkTextureWinter.dispose();
        crownTextureAutumn.dispose();
    }
}
