/*
 * Draws a horizontal row of day tabs, one per weather entry, each showing an icon, the day name
 * and the temperature, and lets a tap pick the active day. Setup runs in this order: initTabWidget
 * loads textures, sound and fonts; setupY computes vertical positions from sprite heights; the
 * weather and weekday arrays are supplied; initTabValues scales sprites, builds icons and marks
 * the widget initialized. A tap that selects a new day rebuilds the row and reports the index to
 * the game. updateTabFromTaimeline selects a day from the game's side without reporting back.
 */
package com.weather.catforecast.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.weather.catforecast.GdxGame;
import com.weather.catforecast.GlobalUtils;
import com.weather.catforecast.networkutils.WeatherEntity;

public class TabWidget {

    // Константа - количесвто дней
    public static final int WEEK_DAY_COUNT = 7;

    // Ссылка на главную игру
    private GdxGame gdxGame;

    // Флаги - Таб-виджет был инициализирован
    // и произошло событие onTap
    private boolean initialized = false;
    private boolean tapped = false;

    // Пункты таб-виджета: выбранный, соседние с выбранным вкладки, неактивная вкладка, шрифты
    private Sprite selectedTabSprite;
    private Sprite neighbourTabSprite;
    private Sprite passiveTabSprite;
    private BitmapFont selectedDayFont;
    private BitmapFont passiveDayFont;
    private BitmapFont selectedTemperatureFont;
    private BitmapFont passiveTemperatureFont;

    private Texture selectedTabTexture;
    private Texture neighbourTabTexture;
    private Texture passiveTabTexture;

    private Sound tapSound;

    // Корретирующие ширина и высота таб-вьюшки
    private GlyphLayout layout;
    private float selectedTabWidth;
    private float normalTabWidth;
    private float normalTabY;
    private float selectedTabY;


    // Получаем фонты
    private FreeTypeFontGenerator generator;
    private WeatherEntity[] weatherEntities; // Данные о погоде для каждой вкладки
    private String[] weekDays; // Получаем и сохраняем название дня недели
    private String[] summaries; // Сводки для каждой вкладки
    private Sprite[] tabSprites; // Получаем и сохраняем табы
    private Sprite[] iconSprites; // Иконки погоды для каждой вкладки
    private int currentTabIndex; // Текущий активный таб


    // Отрисоовываем таб в интерфейсе
    public void render(SpriteBatch batch) {

        float startX = 0f; // Отступ от левого края

        // Рисуем все вкладки с параметрами - день погоды, температура, активность таба
        for (int i = 0; i < weatherEntities.length; i++) {
            float deltaY;
            float scale;
            // tabSprites holds repeated references to only three sprite objects, so setX must come
            // just before each draw. Every tab sharing a sprite is drawn at the X set for it at
            // that moment.
            Sprite tabSprite = tabSprites[i];

            // Выделяем активную вкладку
            if (i == currentTabIndex) {
                scale = 0.7f;
                deltaY = 10f;
            } else {
                scale = 0.5f;
                deltaY = 0f;
            }

            // Корректируем отступы
            startX -= currentTabIndex == i ? 2 : 0;
            tabSprite.setX(startX);
            tabSprite.draw(batch); // Рисуем вкладку

            // Рисуем текст
            float tabSpriteWidth = tabSprite.getWidth() * tabSprite.getScaleX();
            float tabSpriteHeight = tabSprite.getHeight() * tabSprite.getScaleY();

            // A NullPointerException while drawing the icon or texts leaves only this tab's
            // content blank. The tab itself is already drawn, and startX still advances.
            try {
                // Находим соответствующую икнку для макета страцниы погоды
                Sprite iconSprite = iconSprites[i];

                float iconSpriteWidth = iconSprite.getWidth();
                float iconSpriteHeight = iconSprite.getHeight();

                // Корректируем размер и отступы изображения
                iconSprite.setScale(scale);
                iconSprite.setX(startX + (tabSpriteWidth - iconSpriteWidth) / 2);
                iconSprite.setY(tabSprite.getY() + (tabSpriteHeight - iconSpriteHeight) / 2 - 2 + deltaY);

                iconSprite.draw(batch); // рисуем иконку

                // Temperature text sits 20 pixels below the tab's top. For a 100-pixel icon at
                // scale 0.5, the day baseline is the icon's Y - 10 + 20, which is 10 above it.
                float temperatureFontY = tabSprite.getY() + tabSpriteHeight - 20f;
                float dayFontY = iconSprite.getY() - 10 + iconSprite.getScaleY() * iconSpriteHeight * 0.4f;

                // Получаем название дня недели
                String weekDay = weekDays[i];
                int temperatureValue = weatherEntities[i].getTemperature() ;

                // Положительная температура выводится со знаком плюс
                String temperature = temperatureValue > 0 ? "+" + temperatureValue : temperatureValue + "";

                // Если активная вкладка, то используется активный widget (увеличенная)
                if(currentTabIndex == i) {

                    // Рисуем название дня недели
                    layout.setText(selectedDayFont, weekDay);
                    selectedDayFont.draw(batch, weekDay, startX + (tabSpriteWidth - layout.width) / 2, dayFontY - 12);

                    // Рисуем температуру
                    layout.setText(selectedTemperatureFont, temperature);
                    selectedTemperatureFont.draw(batch, temperature, startX + (tabSpriteWidth - layout.width) / 2, temperatureFontY + 15);
                } else {

                    // Если пассивная - используется пассивный шрифт
                    layout.setText(passiveDayFont, weekDay);
                    passiveDayFont.draw(batch, weekDay, startX + (tabSpriteWidth - layout.width) / 2, dayFontY);

                    // Рисуем температуру для пассивных табов
                    layout.setText(passiveTemperatureFont, temperature);
                    passiveTemperatureFont.draw(batch, temperature, startX + (tabSpriteWidth - layout.width) / 2, temperatureFontY);
                }


            } catch (NullPointerException ignored) {
            }

            startX += tabSpriteWidth;
        }
    }


    // Корректируем положение всех вкладок
    public void setupY(float upHeightRatio) {
        // Both rows share a top edge at GdxGame.HEIGHT times (1 - upHeightRatio), and each bottom
        // subtracts the unscaled sprite height. For example, HEIGHT 1920, ratio 0.25 and a
        // 120-pixel sprite give 1440 - 120 = 1320. The sprites must already exist, so
        // initTabWidget must run first.
        selectedTabY = GdxGame.HEIGHT * (1 - upHeightRatio) - selectedTabSprite.getHeight();
        normalTabY = GdxGame.HEIGHT * (1 - upHeightRatio) - passiveTabSprite.getHeight();
    }

    public void setWeatherEntities(WeatherEntity[] weatherEntities) {
        // Stored by reference. initTabValues and rebuildTabs size their arrays from its length, so
        // it must be set before them.
        this.weatherEntities = weatherEntities;
    }


    public WeatherEntity[] getWeatherEntities() {
        return weatherEntities;
    }


    public boolean isInitialized() {
        return initialized;
    }


    // Устанавливаем дни недели на текущей неделе
    public void setWeekDays(String[] weekDays) {
        this.weekDays = weekDays;
    }

    // Устанавливаем сводки для вкладок
    public void setSummaries(String[] summaries) {
        this.summaries = summaries;
    }


    // Получаем сводку по индексу
    public String getSummaryByIndex(int index) {
        return summaries[index];
    }


    // Инициализируем таб-вью в интерфейсе
    public void initTabWidget(GdxGame gdxGame) {
        this.gdxGame = gdxGame;

        // Инициализируем текстуры
        passiveTabTexture = new Texture("tabs/passive_tab_far.png");
        neighbourTabTexture = new Texture("tabs/passive_tab_close.png");
        selectedTabTexture = new Texture("tabs/active_plane.png");
        tapSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Button_tap.mp3"));

        // Инициализируем спрайты
        passiveTabSprite = new Sprite(passiveTabTexture);
        selectedTabSprite = new Sprite(selectedTabTexture);
        neighbourTabSprite = new Sprite(neighbourTabTexture);

        // Инициализация ширины
        selectedTabWidth = 196;
        normalTabWidth = 151;


        layout = new GlyphLayout();
        generator = new FreeTypeFontGenerator(Gdx.files.internal("vertexio.otf"));

        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Sizes truncate to whole pixels: 196 times 0.3 gives 58 for the selected temperature. The
        // others come out as 37 for passive temperatures, then 29 and 30 for the selected and
        // passive day fonts.
        parameter.size = (int) (selectedTabWidth * 0.3); //Задаем в пикселах

        // Both temperature fonts are generated before characters is assigned, so they keep the
        // parameter's default character set. Only the day fonts get the Cyrillic and digit sets.
        selectedTemperatureFont = generator.generateFont(parameter);

        parameter.size = (int) (normalTabWidth * 0.25);

        passiveTemperatureFont = generator.generateFont(parameter);

        parameter.characters = GlobalUtils.ENG_CHARS + GlobalUtils.CYRRILIC_CHARS + GlobalUtils.NUMERICAL_CHARS;

        parameter.size = (int) (selectedTabWidth * 0.15);

        selectedDayFont = generator.generateFont(parameter);

        parameter.size = (int) (normalTabWidth * 0.2);

        passiveDayFont = generator.generateFont(parameter);

        selectedTemperatureFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        selectedDayFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        passiveTemperatureFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        passiveDayFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

    }

    // Масштабируем вкладки, создаём иконки и выставляем позиции
    public void initTabValues() {

        // Масштабируем вкладки
        float selectedTabScale = selectedTabWidth / selectedTabTexture.getWidth();
        float normalTabScale = normalTabWidth / passiveTabTexture.getWidth();

        passiveTabSprite.setScale(normalTabScale);
        selectedTabSprite.setScale(selectedTabScale);
        neighbourTabSprite.setScale(normalTabScale);

        currentTabIndex = 0;

        // установливаем итконки для всех вкладок
        iconSprites = new Sprite[weatherEntities.length];
        for (int i = 0; i < iconSprites.length; i++) {
            iconSprites[i] = new Sprite(WeatherIconsManager.GetIconTexture(weatherEntities[i].icon));
        }

        // The three sprites are shared, so setting Y on them once below positions every tab in the
        // row.
        rebuildTabs();

        selectedTabSprite.setY(selectedTabY);
        passiveTabSprite.setY(normalTabY);
        neighbourTabSprite.setY(normalTabY);

        initialized = true;
    }

    // Перестраиваем вкладки: выбранная, соседняя справа от неё и остальные
    private void rebuildTabs() {
        // The tab just after the current one gets the neighbour sprite, and all others get the
        // passive one. With 7 tabs and index 2, the row is passive, passive, selected, neighbour,
        // passive, passive, passive. When the last tab is current, no tab gets the neighbour
        // sprite.
        tabSprites = new Sprite[weatherEntities.length];
        for (int i = 0; i < tabSprites.length; i++) {
            if (i == currentTabIndex) {
                tabSprites[i] = selectedTabSprite;

            } else if (i == currentTabIndex + 1) {
                tabSprites[i] = neighbourTabSprite;
            } else {
                tabSprites[i] = passiveTabSprite;
            }
        }
    }

    // Обновляем активный таб по индексу из таймлайна
    public void updateTabFromTaimeline(int tabIndex) {
        // Unlike a tap, this does not call gdxGame, so the game can change the selection without
        // it being reported back.
        currentTabIndex = tabIndex;
        rebuildTabs();
    }

    // Событие - прикосновение пальца к экрану и назначение вкладки при наведении пальца на нее
    public boolean handleTouchDown(float touchX, float touchY) {

        // Only touches strictly inside the band starting at normalTabY, and as tall as the passive
        // sprite's unscaled height, count. They must be in the same coordinates as the tab
        // positions.
        if (touchY > normalTabY && touchY < normalTabY + passiveTabSprite.getHeight()) {
            int temporaryIndex = -1;
            float startX = 0f;
            float endX = GdxGame.WIDTH;
            // Проверяем вкладки попарно: слева направо и справа налево
            for (int i = 0; i < tabSprites.length / 2; i++) {
                if (i == currentTabIndex) {
                    startX += selectedTabWidth;
                } else {
                    if (touchX > startX && touchX < startX + normalTabWidth) {
                        temporaryIndex = i;
                        break;
                    }
                    startX += normalTabWidth;
                }

                if ((tabSprites.length - i - 1) == currentTabIndex) {
                    endX -= selectedTabWidth;
                } else {
                    if (touchX > endX - normalTabWidth && touchX < endX) {
                        temporaryIndex = (tabSprites.length - i - 1);
                        break;
                    }
                    endX -= normalTabWidth;
                }
            }
            // With an odd count, the pairs cover every tab except the middle one. A touch still
            // between the two cursors picks index length / 2, which is 3 for 7 tabs.
            if (temporaryIndex == -1 && touchX > startX && touchX < endX) {
                temporaryIndex = tabSprites.length / 2;

            }

            // Tapping the current tab or a gap, or a day whose entry is null, changes nothing. The
            // sound still plays and the touch still counts as handled.
            if (currentTabIndex != temporaryIndex && temporaryIndex != -1) {
                if(weatherEntities[temporaryIndex] != null) {
                    currentTabIndex = temporaryIndex;
                    rebuildTabs();
                    gdxGame.updateTimeLine(currentTabIndex);
                }
            }

            tapSound.play();
            return true;
        }

        return false;
    }


    // Перетаскивание не обрабатывается
    public void handleTouchDragged(float touchX, float touchY) {
    }

    // Очистка ресурсов

    public void dispose() {
        // Releases what initTabWidget loaded, so it must only run after that. Icon textures belong
        // to WeatherIconsManager and are not released here.
        passiveTabTexture.dispose();
        selectedTabTexture.dispose();
        neighbourTabTexture.dispose();
        passiveDayFont.dispose();
        passiveTemperatureFont.dispose();
        selectedDayFont.dispose();
        tapSound.dispose();
        selectedTemperatureFont.dispose();
        generator.dispose();
    }
}
