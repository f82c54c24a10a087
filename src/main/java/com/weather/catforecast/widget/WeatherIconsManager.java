/*
 * Loads one texture per name in ICON_TEXTURES from the icon folder and lets callers look them up
 * by name through a single static instance. Init must run before GetIconTexture or GetIndexByIcon,
 * which use that instance directly. Dispose releases every texture and does nothing if Init never
 * ran.
 */
package com.weather.catforecast.widget;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public class WeatherIconsManager {

    public static final String[] ICON_TEXTURES = {
            "clear-day",
            "clear-night",
            "cloudy",
            "fog",
            "partly-cloudy-day",
            "partly-cloudy-night",
            "rain",
            "sleet",
            "snow",
            "wind"
    };
    public static final String ICON_FOLDER = "weatherIcons/";
    // Текстуры иконок и их индексы по названию
    private Texture[] textures = new Texture[ICON_TEXTURES.length];
    /**
     * Maps each name to its position in ICON_TEXTURES, which is also its index in textures. An
     * unknown name yields null, and unboxing it or indexing with it throws NullPointerException.
     */
    private HashMap<String, Integer> textureIndexes = new HashMap<String, Integer>();


    private static WeatherIconsManager weatherIconsManager;


    // Инициализация и загрузка иконок
    public static void Init() {
        weatherIconsManager = new WeatherIconsManager();
    }


    // Получение текстуры иконки по названию
    public static Texture GetIconTexture(String icon) {
        return weatherIconsManager.getTexture(icon);
    }


    // Получение индекса иконки по названию
    public static int GetIndexByIcon(String icon) {
        return weatherIconsManager.textureIndexes.get(icon);
    }

    public static void Dispose() {
        if (weatherIconsManager != null) {
            weatherIconsManager.dispose();
        }
    }

    // Загрузка текстур иконок из внутренних ресурсов
    private WeatherIconsManager() {
        for (int i = 0; i < textures.length; i++) {
            // Paths are the folder plus the name plus ".png"; for example, index 6 loads
            // weatherIcons/rain.png.
            textures[i] = new Texture(ICON_FOLDER + ICON_TEXTURES[i] + ".png");
            textureIndexes.put(ICON_TEXTURES[i], i);
        }
    }


    // Получение текстуры по названию иконки
    private Texture getTexture(String icon) {
        return textures[textureIndexes.get(icon)];
    }


    // Освобождение текстур
    private void dispose() {
        for (Texture texture : textures) {
            texture.dispose();
        }
    }
}
