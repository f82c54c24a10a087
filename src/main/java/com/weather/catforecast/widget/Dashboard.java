/*
 * Draws a background panel anchored by its top-right corner and, centred on it, the current
 * temperature with its unit and an optional summary below it. Each text is drawn twice: first a
 * translucent black copy a few pixels lower as a shadow, then the normal text. The constructor
 * rasterises all four fonts once from one font file, at two sizes scaled from the given height,
 * and render reuses them every frame. The caller supplies the batch and a shared GlyphLayout,
 * which render overwrites while measuring.
 */
package com.weather.catforecast.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.weather.catforecast.GlobalUtils;

public class Dashboard {
    private Texture texture = new Texture("dashboard.png");
    private Sprite sprite = new Sprite(texture);

    private float x;
    private float y;
    private FreeTypeFontGenerator generator; //возьмем фонты
    private BitmapFont summaryFont;
    private BitmapFont summaryFontShadow;
    private BitmapFont temperatureFont;
    private BitmapFont temperatureFontShadow;


    public Dashboard(float X, float Y, float foregroundHeight) {
        // Subtracting the sprite size makes (X, Y) the panel's top-right corner. With a 300 by 200
        // image and X = 1080, Y = 1920, the panel's bottom-left is at (780, 1720).
        x = X - sprite.getWidth();
        y = Y - sprite.getHeight();
        sprite.setX(x);
        sprite.setY(y);

        generator = new FreeTypeFontGenerator(Gdx.files.internal("vertexio.otf"));

        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Summary fonts are 0.8 of foregroundHeight, truncated to whole pixels; a height of 50
        // gives 40 here and 105 for the temperature fonts below.
        parameter.size = (int) (foregroundHeight * 0.8f);
        parameter.characters = GlobalUtils.ENG_CHARS + GlobalUtils.CYRRILIC_CHARS;
        summaryFont = generator.generateFont(parameter);

        summaryFontShadow = generator.generateFont(parameter);
        summaryFontShadow.setColor(new Color(0, 0, 0, 0.4f));

        // The temperature fonts carry only digits and the sign, degree and unit glyphs, so they
        // cannot draw summary text. The parameter object is shared, so these changes must come
        // after the summary fonts are generated.
        parameter.characters = GlobalUtils.NUMERICAL_CHARS + ":°+-CF";
        parameter.size = (int) (foregroundHeight * 2.1f);
        temperatureFont = generator.generateFont(parameter);
        temperatureFontShadow = generator.generateFont(parameter);
        temperatureFontShadow.setColor(new Color(0, 0, 0, 0.4f));

        temperatureFontShadow.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        summaryFontShadow.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        summaryFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        temperatureFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    public void render(SpriteBatch batch, int currentTemperature, String currentSummary, GlyphLayout layout) {
        sprite.draw(batch);

        String temperature;
        // Only positive values get a plus sign: 12 becomes "+12°", while 0 and -5 stay "0°" and
        // "-5°".
        if (currentTemperature > 0) {
            temperature = "+" + currentTemperature + "°";
        } else {
            temperature = currentTemperature + "°";
        }
        temperature += GlobalUtils.IsAmericanUnits() ? "F" : "C";

        //Рисуем температуру
        layout.setText(temperatureFont, temperature);
        // Both copies are centred using the width measured just above. The shadow sits 4 pixels
        // lower than the text and is drawn first so the text covers it.
        temperatureFontShadow.draw(batch, temperature, x + sprite.getWidth() / 2f - (layout.width / 2f), y + sprite.getHeight() * 0.9f - 14);
        temperatureFont.draw(batch, temperature, x + sprite.getWidth() / 2f - (layout.width / 2f), y + sprite.getHeight() * 0.9f - 10);

        //Рисуем сводку под температурой
        if (currentSummary != null) {
            // The temperature height must be read before setText reuses layout for the summary.
            // The summary line is then placed 1.1 temperature heights plus 30 pixels below the
            // temperature line.
            float temperatureHeight = layout.height;

            layout.setText(summaryFont, currentSummary);
            summaryFontShadow.draw(batch, currentSummary, x + sprite.getWidth() / 2f - layout.width / 2f,
                    y + sprite.getHeight() * 0.9f - temperatureHeight * 1.1f - 34);

            summaryFont.draw(batch, currentSummary, x + sprite.getWidth() / 2f - layout.width / 2f,
                    y + sprite.getHeight() * 0.9f - temperatureHeight * 1.1f - 30);

        }
    }

    public void dispose() {
        generator.dispose();
        temperatureFont.dispose();
        temperatureFontShadow.dispose();
        summaryFont.dispose();
        summaryFontShadow.dispose();
        texture.dispose();
    }
}
