/*
 * Draws a horizontal time scrubber for a weather screen with libGDX and turns the slider's
 * position into the weather state shown elsewhere. Setup runs in order: initTimeLine loads
 * textures, fonts and layout once; the setters supply hourly entities, summaries, priorities,
 * sunrise, sunset and zone; then initTimeValues places the current-time marker and initDrawables
 * builds the icon row. Each frame, draw renders the bar, night shading, labels, icons, slider and
 * dashboard and advances flick inertia, while touch handlers move sliderX across pages 0 to 6
 * (currentTab), each spanning 24 hours. Every slider move ends in updateSliderPosition, which
 * picks the hourly or daily entity under the slider and pushes wind, weather type and day/night
 * shading to GdxGame.
 */
package com.weather.catforecast.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.weather.catforecast.GdxGame;
import com.weather.catforecast.GlobalUtils;
import com.weather.catforecast.networkutils.WeatherEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Almost every field is created in initTimeLine, so that method must run before draw, the touch
 * handlers or the init methods.
 */
public class Timeline {

    /**
     * Screen x of the current time on page 0; on that page the slider is clamped so it never goes
     * left of it, and the part left of it is drawn dimmed.
     */
    private float currentTimeBorder;
    /**
     * Starts in GMT and is switched to timeZone in initTimeValues; updateSliderPosition overwrites
     * its hour and minute to format the time under the slider.
     */
    private Calendar calendar;
    private WeatherEntity[] weatherEntities;
    private String[] summariesArray;
    private String currentSummary;
    /**
     * Minutes after midnight, turned into an x position as a fraction of DAY_LENGTH_MINUTES in
     * initTimeValues.
     */
    private int sunriseMinutes;
    private int sunsetMinutes;
    /**
     * Both lengths are derived in initTimeValues from sunrise and sunset and used as divisors in
     * updateGameShaders.
     */
    private int dayLengthInMinutes;
    private int nightLengthInMinutes;
    private String timeZone;
    /**
     * Left edge of the bar, chosen so the bar is centred on x = 540.
     */
    private float leftBorderX;
    private FreeTypeFontGenerator generator;
    private BitmapFont timelineLabelsFont;
    private String[] timeLabels;
    private float sunriseX, sunsetX;
    /**
     * The shape renderer copies the batch projection only once, on the first draw.
     */
    private boolean isProjectionMatrixSet;
    private ExtendedShapeRenderer shapeRenderer;
    private Texture currentTimeTexture,leftPartTexture,rightPartTexture;
    private Sprite currentTimeSprite;
    private Texture foreground;
    private Sprite foregroundSprite;
    private Sprite sliderSprite;
    private Texture sliderTexture;
    /**
     * Parallel to iconSpritesX: entry i of that list is the x offset of sprite i from leftBorderX,
     * measured across all pages, so page n covers offsets n*timelineWidth to (n+1)*timelineWidth.
     */
    private Array <Sprite> iconsSprites;
    private Array <Float> iconSpritesX;
    private WeatherEntity currentEntity;
    private Dashboard dashboard;
    private boolean initialized = false;
    /**
     * -1 means no drag reference yet; handleTouchDown resets it and the first relative drag event
     * stores the finger x.
     */
    private float oldSliderX;
    private float sliderX;
    private GlyphLayout layout;
    private GdxGame game;
    private float timeLineEndX;
    /**
     * True while the slider shows the current time; the red live button is hidden or fading out in
     * that state.
     */
    private boolean isLiveTime;
    /**
     * True when the touch began on the bar itself, so the slider follows the finger's absolute
     * position; otherwise drags move it relatively.
     */
    private boolean isSliderTouched;
    private float timelineWidth;
    private BitmapFont liveTimeFont,liveTimeFontShadow;
    private String liveTime;
    /**
     * Page shown, 0 (today) to MAX_TAB_INDEX; each page adds timelineWidth to the slider's
     * position in hourly terms.
     */
    private int currentTab;
    private int currentIndex;
    /**
     * Slot in deltaArray for the next drag delta; handleTouchDragged wraps it back to 0 after slot
     * 9.
     */
    private int dragCounter = 0;
    private Texture arrowTexture;
    private Sprite arrowSprite;
    private BitmapFont liveButtonFont;
    private float liveButtonWidth = 0;
    private float liveButtonHeight = 0;
    private float liveButtonFontX;
    private float liveButtonFontY;
    private Rectangle liveTimeRect;
    private Rectangle timelineRect;
    private boolean liveButtonTouched;
    /**
     * Alpha change per frame while the live button fades; 0 means no fade is running.
     */
    private float changingFadeLiveButtonDelta;
    private float liveButtonAlpha = 0;
    /**
     * Flick speed in pixels per frame, reduced by inertDeceleration each frame until its size
     * drops to the deceleration or below.
     */
    private float inertSpeed;
    private float inertDeceleration;
    /**
     * Recent per-event slider moves, averaged in handleTouchUp to get the flick speed.
     */
    private float[] deltaArray = new float[20];

    /**
     * Priority per hourly entity, as given by setDrawablePriorityArray; initDrawables copies the
     * values for the first hour of each icon group.
     */
    private int []startPrioritiesArray;
    private int []drawablePriorityArray;
    /**
     * For each icon group, the index of its first hourly entity, i.e. hours after the current
     * time.
     */
    private int []drawableProgressArray;
    private String []diaplayIconNamesArray;
    /**
     * World y of the bar's bottom edge; labels, icons, dashboard and live button are laid out
     * relative to it.
     */
    private static final float Y = 1344;
    /**
     * Pages 0..6 give seven pages in all; dragging past the right end of page 6 is clamped instead
     * of paging.
     */
    private static final int MAX_TAB_INDEX = 6;
    private static final int DAY_LENGTH_HOURS = 24;
    private static final int DAY_LENGTH_MINUTES = DAY_LENGTH_HOURS * 60;
    private float timeLabelsStep;

    public Timeline() {
    }

    /**
     * Must run on the rendering thread, since it creates textures and font atlases; it sets
     * initialized so callers can skip repeat calls.
     */
    public void initTimeLine(GdxGame game){
        currentTab = 0;
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        this.game =game;
        shapeRenderer = new ExtendedShapeRenderer();
        foreground = new Texture ("scrollbar.png");
        sliderTexture = new Texture ("Handle.png");
        arrowTexture = new Texture("back_icon.png");
        currentTimeTexture = new Texture("Current_Time.png");
        leftPartTexture = new Texture("ScrollBar_Opacity.png");
        rightPartTexture = new Texture("ScrollBar_Active.png");
        currentTimeSprite = new Sprite(currentTimeTexture);
        sliderSprite = new Sprite(sliderTexture);
        foregroundSprite = new Sprite(foreground);
        foregroundSprite.setY(Y);
        arrowSprite = new Sprite(arrowTexture);
        // Distance the slider's left edge can travel, so one page of 24 hours maps onto this
        // width.
        timelineWidth = foreground.getWidth() - sliderSprite.getWidth();
        float livetimeY = Y - foreground.getHeight();
        // The 40 px fixed left edge keeps the bar's rounded end from stretching when the patch is
        // drawn at any width; the right patch fixes its right 40 px the same way.
        NinePatch part = new NinePatch(leftPartTexture,40,0,0,0);
        unactivePart = new NinePatchDrawable(part);
        part = new NinePatch(rightPartTexture,0,40,0,0);
        activePart = new NinePatchDrawable(part);
        liveButtonHeight = foreground.getHeight() * 2;
        // Centres the handle vertically on the bar, treating it as 1.1 times its real height.
        sliderSprite.setY(Y -(sliderSprite.getHeight() * 1.1f - foreground.getHeight()) /2);
        leftBorderX = 540 - foreground.getWidth() / 2;
        dashboard = new Dashboard(leftBorderX + foreground.getWidth() + 25,
                livetimeY , foreground.getHeight());
        foregroundSprite.setX(leftBorderX);
        // Mirror of leftBorderX, so the bar's right end sits as far from the screen's right edge
        // as its left end does from the left.
        timeLineEndX = GdxGame.WIDTH - leftBorderX;
        arrowSprite.setX(leftBorderX + 55);
        arrowSprite.setY(livetimeY - foreground.getHeight() * 2 - liveButtonHeight / 2 -arrowSprite.getHeight()/2);
        // Touch area starts half a bar height below the bar and is 2.5 bar heights tall, so
        // touches slightly off the thin bar still grab the slider.
        timelineRect = new Rectangle(leftBorderX, Y - foreground.getHeight() * 0.5f, foreground.getWidth() - sliderSprite.getWidth() / 2, foreground.getHeight() * 2.5f);
        isProjectionMatrixSet = false;

        generator= new FreeTypeFontGenerator(Gdx.files.internal("vertexio.otf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.characters = GlobalUtils.ENG_CHARS + GlobalUtils.CYRRILIC_CHARS;
        // Font sizes are tied to the bar height, so text scales with the scrollbar image.
        parameter.size = (int)(liveButtonHeight / 2);
        liveButtonFont = generator.generateFont(parameter);

        // Only digits, ':', '°', '+', '-' and the am/pm letters are rasterised, so time labels
        // must use just these characters.
        parameter.characters = GlobalUtils.NUMERICAL_CHARS + ":" + "°" + "+" + "-" + "a" + "p" + "m" + "A" + "M" + "P";
        parameter.size = (int)(foreground.getHeight() * 0.6f);
        timelineLabelsFont = generator.generateFont(parameter);

        parameter.size = (int) (foreground.getHeight() * 1.7f);
        liveTimeFont = (generator.generateFont(parameter));
        // A second instance of the same font, so the shadow can keep its own translucent black
        // colour while the main font is coloured separately.
        liveTimeFontShadow = (generator.generateFont(parameter));
        liveTimeFontShadow.setColor(new Color(0, 0,0,0.4f));

        // Turn on smooth scaling of this fonts
        liveButtonFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        liveTimeFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        timelineLabelsFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        liveTimeFontShadow.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Keeps a list that already exists; initIconSprites repeats the same guard and then clears
        // it.
        if (iconsSprites ==null){
            iconsSprites = new Array<Sprite>();
        }
        layout = new GlyphLayout();
        layout.setText(liveButtonFont, GlobalUtils.LiveTimeString);
        // Button width is text width plus arrow width plus 70 px padding; the text starts 20 px
        // right of the arrow.
        liveButtonWidth = layout.width + arrowSprite.getWidth() + 70;
        liveButtonFontX = arrowSprite.getX() + arrowSprite.getWidth() + 20;
        // BitmapFont draws from the top of the text, so adding half the layout height centres the
        // text in the button, whose bottom is at Y - 3 bar heights - liveButtonHeight.
        liveButtonFontY = Y - foreground.getHeight() * 3 - liveButtonHeight / 2 + (layout.height)/2;

        // The label at index 3 is the width sample; the rest of the bar width minus 40 px is split
        // into four equal gaps.
        layout.setText(timelineLabelsFont, GlobalUtils.GetTimeLabelsArray()[3]);
        timeLabelsStep = (foreground.getWidth() - layout.width - 40)/4;
        // Same box as the drawn button: livetimeY - liveButtonHeight - 2 bar heights equals Y - 3
        // bar heights - liveButtonHeight, so touches match what is drawn.
        liveTimeRect = new Rectangle(leftBorderX + 30, livetimeY - liveButtonHeight - foreground.getHeight() * 2, liveButtonWidth, liveButtonHeight);

        initialized = true;
    }

    /**
     * Needs timeZone, sunrise and sunset set first, and also weatherEntities and summariesArray,
     * since updateSliderPosition reads them.
     */
    public void initTimeValues(){
        currentTab = 0;
        calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Maps now to x by the fraction of the day elapsed: at 18:00 the fraction is 1080/1440 =
        // 0.75, so the marker sits three quarters of timelineWidth right of leftBorderX.
        currentTimeBorder = leftBorderX + timelineWidth *
                (calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE))/DAY_LENGTH_MINUTES;
        sliderX = currentTimeBorder;
        currentTimeSprite.setY(Y + 8);
        currentTimeSprite.setX(currentTimeBorder);
        timeLabels = GlobalUtils.GetTimeLabelsArray();
        sunsetX = leftBorderX + timelineWidth * sunsetMinutes / DAY_LENGTH_MINUTES;
        sunriseX = leftBorderX + timelineWidth * sunriseMinutes / DAY_LENGTH_MINUTES;
        // Night length is the rest of the 1440-minute day; with sunrise 360 and sunset 1200, day
        // is 840 and night 600.
        dayLengthInMinutes = sunsetMinutes - sunriseMinutes;
        nightLengthInMinutes = DAY_LENGTH_MINUTES - dayLengthInMinutes;
        updateSliderPosition();
    }

    /**
     * Groups consecutive hours with the same icon and keeps the first hour of each group, its icon
     * name and its priority. A repeated icon starts a new group every five hours: hours 0 to 5
     * with one icon give counter values 1, 2, 3, 4 and at hour 5 counter == 4 adds a new group, so
     * groups start at 0, 5, 10. startPrioritiesArray must be at least as long as weatherEntities.
     */
    public void initDrawables(){
        ArrayList <String> tempIds = new ArrayList<String>();
        ArrayList <Integer> tempIndexes = new ArrayList<Integer>();
        ArrayList <Integer> tempPriorities = new ArrayList<Integer>();
        int i;
        int counter = 0;
        for (i = 0; i < weatherEntities.length; i++) {
            if (i == 0 || !weatherEntities[i].icon.equals(weatherEntities[i - 1].icon) || counter == 4) {
                counter = 0;
                tempIds.add(weatherEntities[i].icon);
                tempIndexes.add(i);
                tempPriorities.add(startPrioritiesArray[i]);
            } else{
                counter++;
            }
        }
        // The three lists grow together, so all three arrays have the same length and share
        // indexes.
        drawableProgressArray = new int[tempIndexes.size()];
        diaplayIconNamesArray = new String[tempIds.size()];
        drawablePriorityArray = new int[tempIds.size()];
        i = 0;
        for(String value: tempIds){
            diaplayIconNamesArray[i] = value;
            i++;
        }
        i = 0;
        for(int value: tempIndexes){
            drawableProgressArray[i] = value;
            i++;
        }

        i = 0;
        for(int value: tempPriorities){
            drawablePriorityArray[i] = value;
            i++;
        }

        // Icons must exist before updateSliderPosition, which reads the summaries and entities
        // they were built from.
        initIconSprites();
        updateSliderPosition();
    }

    private void initIconSprites(){
        // Pixels per hour; hourly icons are placed from the current-time marker, so group j sits
        // drawableProgressArray[j] hours to its right, crossing into later pages when the offset
        // exceeds timelineWidth.
        float iconStep = timelineWidth / DAY_LENGTH_HOURS;
        if (iconsSprites ==null){
            iconsSprites = new Array<Sprite>();
        }
        iconsSprites.clear();
        // Use 0.5 scale for icons in timeline
        iconSpritesX = new Array<Float>();
        Sprite currentTimeIcon;
        for (int j=0; j<diaplayIconNamesArray.length; j++){
            // Groups rejected by needToSkip get no sprite, so iconsSprites holds only shown icons
            // and stays parallel to iconSpritesX.
            if (!needToSkip(j)) {
                currentTimeIcon = new Sprite(WeatherIconsManager.GetIconTexture(diaplayIconNamesArray[j]));
                iconSpritesX.add(currentTimeBorder - leftBorderX + drawableProgressArray[j] * iconStep);
                currentTimeIcon.setY(Y + foreground.getHeight() * 1.1f);
                currentTimeIcon.setScale(0.5f);
                iconsSprites.add(currentTimeIcon);
            }
        }
        // Preparing icons for Week
        // Searching start index
        int startWeeklyIndex = (int)(iconSpritesX.get(iconSpritesX.size - 1) / timelineWidth);
        // Places the daily icon for that page halfway between the last hourly icon and the page's
        // right end.
        float middleSpriteX = iconSpritesX.get(iconSpritesX.size - 1) +
                (timelineWidth * (startWeeklyIndex + 1) - iconSpritesX.get(iconSpritesX.size - 1)) / 2;
        WeatherEntity []daylyWeatherEntities = game.getDailyWeatherEntities();
        // Middle sprite from last week day
        Sprite middleSprite = new Sprite(WeatherIconsManager.GetIconTexture(daylyWeatherEntities[startWeeklyIndex].icon));
        middleSprite.setY((Y + foreground.getHeight() * 1.1f));
        middleSprite.setScale(0.5f);
        iconSpritesX.add(middleSpriteX);
        iconsSprites.add(middleSprite);
        Sprite daySprite;

        // Every later page gets one daily icon near its middle; the width is read before
        // setScale(0.5f), so the unscaled width is used.
        for (int i = startWeeklyIndex + 1; i< daylyWeatherEntities.length; i++){
                daySprite = new Sprite(WeatherIconsManager.GetIconTexture(daylyWeatherEntities[i].icon));
                iconSpritesX.add(540 - (daySprite.getWidth() * daySprite.getScaleX()) / 2 - 20 + timelineWidth * i);
                daySprite.setY((Y + foreground.getHeight() * 1.1f));
                daySprite.setScale(0.5f);
                iconsSprites.add(daySprite);
        }

        // Uses the field currentIndex, not the local of the same name declared in
        // updateSliderPosition.
        currentSummary = summariesArray[currentIndex];
    }

    /**
     * Decides whether group position is hidden, recursing toward index 0 to learn whether the
     * previous group is shown. Example with start hours 0 and 1 and priorities 2 and 3: group 0 is
     * skipped because the next group is one hour later with priority 3 ≥ 2; group 1 then passes
     * every check, because the previous group is skipped, and is shown.
     */
    private boolean needToSkip(int position){
        if(position + 1 < diaplayIconNamesArray.length &&
                drawableProgressArray[position + 1] - drawableProgressArray[position] == 1 &&
                drawablePriorityArray[position] <= drawablePriorityArray[position+1]){
            // For not showing double.
            return true;
        } else
        if(position > 0 && !needToSkip(position - 1) &&
                drawablePriorityArray[position] <= drawablePriorityArray[position-1]){
            // Skip this icon if the shown previous one has the same or higher priority
            return true;
        } else
        if (position > 0) {
            // Skip this icon if the shown previous one is the same icon and less than 3 hours away
            if (drawableProgressArray[position] - drawableProgressArray[position - 1] < 3 &&
                    diaplayIconNamesArray[position].equals(diaplayIconNamesArray[position - 1]) && !needToSkip(position - 1))
                return true;
        }
        // Reached when none of the three rules hides the icon, including position 0 with no
        // following group.
        return false;
    }

    // World render here
    public void draw(SpriteBatch batch){

        if (currentTab == 0){
            // If currentTab 0 - render active and unactive parts of timeline
            unactivePart.draw(batch,leftBorderX,Y,currentTimeBorder - leftBorderX,foregroundSprite.getHeight());
            activePart.draw(batch, currentTimeBorder, Y, timeLineEndX - currentTimeBorder, foregroundSprite.getHeight());
            // Draw current time bar
            currentTimeSprite.draw(batch);
        } else {
            // if not, render active part
            foregroundSprite.draw(batch);
        }

        // Handle Live button and arrow changing
        drawNightRegionsWithLiveButton(batch);

        // Draw time labels
        if(timeLabels!=null){
            float timelineX;
            for (int i = 0; i < timeLabels.length; i++) {
                // Labels start 10 px inside the bar and are spaced timeLabelsStep apart; on page 0
                // those left of the current-time marker get half alpha.
                timelineX = leftBorderX + 10 + i * timeLabelsStep;
                if (timelineX < currentTimeBorder && currentTab == 0)
                   timelineLabelsFont.setColor(1,1,1,0.5f);
                   else
                timelineLabelsFont.setColor(1,1,1,1);
                timelineLabelsFont.draw(batch, timeLabels[i] , timelineX, foreground.getHeight() - layout.height / 2 + Y + 2);
            }
        }

        // Handle inert movement after TouchUp
        if(Math.abs(inertSpeed) > Math.abs(inertDeceleration)){
            handleStoppingMarker();
        }

        float iconSpriteX;
        // Draw icons in timeline
        for (int i = 0; i < iconsSprites.size; i++) {
            // Converts the page-wide offset to screen x for the current page: an offset of 2.5
            // timelineWidth on page 2 lands at leftBorderX + 0.5 timelineWidth. Icons outside the
            // bar are not drawn.
            iconSpriteX = leftBorderX  + iconSpritesX.get(i)- timelineWidth * currentTab;
            if(iconSpriteX >= leftBorderX && iconSpriteX <= leftBorderX + timelineWidth) {
                iconsSprites.get(i).setX(iconSpriteX);
                iconsSprites.get(i).draw(batch);
            }
        }

        sliderSprite.draw(batch);
        // currentEntity stays null until updateSliderPosition first runs, so the dashboard is
        // skipped before that.
        if(currentEntity != null) {
            // Render dashboard
            dashboard.render(batch, currentEntity.getTemperature(),currentSummary, layout);
        }

        if (liveTime != null) {
            // The shadow is drawn first and 4 px lower, so the white text sits on top of it.
            liveTimeFontShadow.draw(batch, liveTime , leftBorderX + 30, Y - foreground.getHeight() - 4);
            liveTimeFont.draw(batch, liveTime , leftBorderX + 30, Y - foreground.getHeight());
        }
    }

    private float leftRectWidth, rightRectWidth;
    private float rightRectX;
    private NinePatchDrawable activePart, unactivePart;

    /**
     * Shades the night parts of the page and draws the live button fill with ShapeRenderer, then
     * the button text and arrow with the batch, stepping the button fade once per call.
     */
    private void drawNightRegionsWithLiveButton(SpriteBatch batch){
        // Sprite batch doesn't work with ShapeRenderer so end says beginning for that.
        if (!isProjectionMatrixSet){
            shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
            isProjectionMatrixSet = true;
        }
        // Ending the batch flushes the sprites drawn so far, so the shapes land above them;
        // blending is enabled for the 0.3-alpha fill.
        batch.end();
        batch.begin();
        Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(new Color(0,0,0,0.3f));
        // Drawing dark regions as rounded rect with holes for sunset and sunrise
        leftRectWidth = Math.min(sunsetX, sunriseX) - leftBorderX - 2;
        // Parts of 15 px or less are skipped, as 15 is the corner radius used for the rounded
        // shapes.
        if (leftRectWidth > 15) {
            if (currentTab == 0){
                // If current tab is primary, you shouldn't draw past time night region.
                leftRectWidth = Math.min(sunsetX, sunriseX) - currentTimeBorder;
                if (leftRectWidth > 0)
                    shapeRenderer.rect(currentTimeBorder,Y + 4, leftRectWidth, foreground.getHeight() - 8);
            }else {
                shapeRenderer.leftRoundedRect(leftBorderX + 2, Y + 4, Math.min(sunsetX, sunriseX) - leftBorderX - 2, foreground.getHeight() - 8, 15);
            }
        }
        rightRectX = Math.max(sunsetX, sunriseX);
        rightRectWidth = foreground.getWidth() - rightRectX + 30 - 2;
        // Same 15 px threshold for the part after the later of sunrise and sunset.
        if (rightRectWidth > 15) {
            shapeRenderer.rightRoundedRect(rightRectX, Y + 4, foreground.getWidth() - rightRectX + 30 - 2, foreground.getHeight() - 8, 15);
        }

        // Drawing red Live button
        if (changingFadeLiveButtonDelta > 0){
            shapeRenderer.setColor(new Color(1,0.04f,0.27f,liveButtonAlpha * 0.5f));
            shapeRenderer.roundedRect(leftBorderX + 30, Y - foreground.getHeight() * 3 - liveButtonHeight, liveButtonWidth, liveButtonHeight, 25);
        } else {
            if (!isLiveTime) {
                shapeRenderer.setColor(new Color(1, 0.04f, 0.27f, 0.5f));
                shapeRenderer.roundedRect(leftBorderX + 30, Y - foreground.getHeight() * 3 - liveButtonHeight, liveButtonWidth, liveButtonHeight, 25);
            }
        }

        shapeRenderer.end();
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
        // Restarts the batch so the button text and arrow, and everything draw does afterwards,
        // appear above the shapes.
        batch.end();
        batch.begin();

        // Changing alpha of arrow and live button
        if (changingFadeLiveButtonDelta > 0){
            if (isLiveTime && liveButtonAlpha > 0.1)
                liveButtonAlpha -= changingFadeLiveButtonDelta;
            else
            if (!isLiveTime && liveButtonAlpha < 0.9)
                liveButtonAlpha += changingFadeLiveButtonDelta;
            else {
                // Ending the fade sets the delta back to 0, which lets show/hide start a fresh
                // fade next time.
                liveButtonAlpha = isLiveTime ? 0 : 1;
                changingFadeLiveButtonDelta = 0;
            }
            arrowSprite.draw(batch, liveButtonAlpha);
            liveButtonFont.setColor(1,1,1,liveButtonAlpha);
            liveButtonFont.draw(batch, GlobalUtils.LiveTimeString, liveButtonFontX, liveButtonFontY);
       } else {
            if (!isLiveTime) {
                liveButtonFont.setColor(1,1,1,1);
                liveButtonFont.draw(batch, GlobalUtils.LiveTimeString, liveButtonFontX, liveButtonFontY);
                arrowSprite.draw(batch, 1);
            }
        }
    }

    /**
     * Applies one frame of flick motion and pages when the slider leaves the bar. On page 0 the
     * first branch clamps it at the current time, which is never left of leftBorderX, so the
     * left-edge branch cannot take currentTab below 0.
     */
    private void handleStoppingMarker() {
        sliderX += inertSpeed;
        inertSpeed -= inertDeceleration;
        if (currentTab == 0 && sliderX < currentTimeBorder) {
            sliderX = currentTimeBorder;
        } else if (sliderX > timeLineEndX - sliderSprite.getWidth()) {
            if (currentTab == MAX_TAB_INDEX) {
                sliderX = timeLineEndX - sliderSprite.getWidth();
            }
            else {
                // Moving to the next page puts the slider just inside the left end; moving back
                // puts it just inside the right end.
                sliderX = leftBorderX + 10;
                game.setOnTabChange(++currentTab);
            }
        } else if (sliderX < leftBorderX) {
            sliderX = timeLineEndX - sliderSprite.getWidth() - 10;
            game.setOnTabChange(--currentTab);
        }
        updateSliderPosition();
    }

    // Handle touches, input
    public void handleTouchDown(float screenX, float screenY) {
        // A touch on the live button while not live snaps the slider to now on page 0; any other
        // touch prepares a drag and, on the bar outside page 0's past, jumps the slider's centre
        // to the finger.
        liveButtonTouched = liveTimeRect.contains(screenX, screenY);
        if (liveButtonTouched && !isLiveTime) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Same mapping as currentTimeBorder: minutes since midnight in the calendar's zone
            // over 1440, times timelineWidth.
            sliderX = leftBorderX + ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * timelineWidth) / DAY_LENGTH_MINUTES;
            currentTab = 0;
            liveButtonTouched = true;
            game.setOnTabChange(currentTab);
            hideLiveTimeButton();
            updateSliderPosition();
            // Stops any running flick so inertia does not carry the slider away from the current
            // time.
            inertSpeed = 0;
        } else{
            // Makes the next relative drag event take the finger x as its reference instead of
            // computing a delta.
            oldSliderX = -1;
            isSliderTouched = false;
            if (timelineRect.contains(screenX, screenY))
                if (!(currentTab == 0 && screenX < currentTimeBorder)) {
                    isSliderTouched = true;
                    sliderX = screenX - sliderSprite.getWidth() / 2;
                    showLiveTimeButton();
                    updateSliderPosition();
                }
        }
    }

    /**
     * Starts a fade only when none is running; if one is running, flipping isLiveTime reverses its
     * direction in drawNightRegionsWithLiveButton.
     */
    private void showLiveTimeButton(){
        if(isLiveTime) {
            if (changingFadeLiveButtonDelta == 0) {
                liveButtonAlpha = 0;
                // Step size is three times the current frame time, so a full fade lasts about a
                // third of a second at a steady frame rate.
                changingFadeLiveButtonDelta = Gdx.graphics.getDeltaTime() * 3;
            }
            isLiveTime = false;
        }
    }

    private void hideLiveTimeButton(){
        if(!isLiveTime) {
            if (changingFadeLiveButtonDelta == 0) {
                liveButtonAlpha = 1;
                changingFadeLiveButtonDelta = Gdx.graphics.getDeltaTime() * 3;
            }
            isLiveTime = true;
        }
    }

    private float sum;
    /**
     * Averages all deltaArray slots into a flick speed and clears them. Setting liveButtonTouched
     * makes handleTouchDragged ignore events until the next handleTouchDown. Example: deltas
     * summing 200 give speed 10 px per frame, decelerating by 0.5 for 19 frames and travelling
     * about 104 px.
     */
    public void handleTouchUp(){
        liveButtonTouched = true;
        sum = 0;
        for (int i = 0; i < deltaArray.length; i++) {
            sum += deltaArray[i];
            deltaArray[i] = 0;
        }
        inertSpeed = sum / deltaArray.length;
        // Deceleration is 0.5 in the speed's direction, or 0 when the speed is 0, so a zero
        // average starts no motion.
        inertDeceleration = Math.signum(inertSpeed) / 2;
        dragCounter = 0;
    }

    /**
     * Moves the slider in one of two modes: absolute under the finger after a touch on the bar, or
     * relative with a 1.3 gain. Crossing a page end changes currentTab and notifies the game,
     * except on the last page, where it clamps.
     */
    public void handleTouchDragged(float screenX) {
        if(!liveButtonTouched){
            if (isSliderTouched) {
                if (currentTab == 0 && screenX < currentTimeBorder) {
                    sliderX = currentTimeBorder;
                } else if (screenX < timeLineEndX - sliderSprite.getWidth() / 2 && screenX > leftBorderX + sliderSprite.getWidth() / 2) {
                    // Records how far this event moved the slider, for the flick speed at touch
                    // up.
                    deltaArray[dragCounter] = screenX - sliderSprite.getWidth()/2 - sliderX;
                    sliderX = screenX - sliderSprite.getWidth()/2;
                } else if (screenX >= leftBorderX + foreground.getWidth() - sliderSprite.getWidth()) {
                    if (currentTab == MAX_TAB_INDEX) {
                        sliderX = timeLineEndX - sliderSprite.getWidth();
                    } else {
                        deltaArray[dragCounter] = screenX - sliderSprite.getWidth()/2 - sliderX;
                        sliderX = leftBorderX + 15;
                        game.setOnTabChange(++currentTab);
                        // After paging, absolute tracking is dropped, so the rest of the drag
                        // moves the slider relatively from its new spot.
                        isSliderTouched = false;
                    }
                } else {
                    deltaArray[dragCounter] = screenX - sliderSprite.getWidth()/2 - sliderX;
                    isSliderTouched = false;
                    sliderX = timeLineEndX - sliderSprite.getWidth() - 15;
                    game.setOnTabChange(--currentTab);
                }
            } else {
                if (oldSliderX == -1){
                    oldSliderX = screenX;
                }
                float delta = screenX - oldSliderX;
                // Relative mode scales the finger motion: a 10 px finger move shifts the slider 13
                // px.
                float lastDelta = 1.3f * delta;
                if (currentTab == 0 && sliderX + lastDelta < currentTimeBorder) {
                    sliderX = currentTimeBorder;
                } else if (sliderX + lastDelta < timeLineEndX - sliderSprite.getWidth() / 2
                        && sliderX + lastDelta > leftBorderX) {
                    sliderX += lastDelta;
                    deltaArray[dragCounter] = lastDelta;
                    // The reference advances only by the accepted move, so the next delta is
                    // measured from where this one was applied.
                    oldSliderX += delta;
                } else if (sliderX + lastDelta >= timeLineEndX - sliderSprite.getWidth()) {
                    if (currentTab == MAX_TAB_INDEX) {
                        sliderX = timeLineEndX - sliderSprite.getWidth();
                    } else {
                        sliderX = leftBorderX + 15;
                        game.setOnTabChange(++currentTab);
                    }
                } else {
                    sliderX = timeLineEndX - sliderSprite.getWidth() - 15;
                    game.setOnTabChange(--currentTab);
                }
            }
            updateSliderPosition();
            showLiveTimeButton();
            dragCounter++;
            // Only slots 0 to 9 are written by drags; handleTouchUp still divides the sum by all
            // 20 slots.
            if(dragCounter > 9){
                dragCounter = 0;
            }
        }
    }

    /**
     * Maps sliderX to an entity and a time and pushes the results to the game; every slider move,
     * tab change and init step ends here.
     */
    private void updateSliderPosition(){
        sliderSprite.setX(sliderX);

        float rainProgress=0;
        // Hours from the current-time marker across pages: with timelineWidth 960 (40 px per hour)
        // on page 1 and sliderX 100 px left of the marker, (-100 + 960) / 40 = 21.5 gives index
        // 21.
        int currentIndex = (int)((sliderX + timelineWidth * currentTab - currentTimeBorder) / (timelineWidth / DAY_LENGTH_HOURS));
        // Beyond the hourly data, the page's daily entity and summary are used and rain is either
        // fully on or off.
        if(currentIndex >= weatherEntities.length) {
            currentEntity = game.getDailyWeatherEntities()[currentTab];
            currentSummary = game.getDailySummaryByIndex(currentTab);

            if (currentEntity.icon.contains("rain") || currentEntity.icon.contains("snow"))
                rainProgress = 1;
        } else{
            // Page 0 clamps the slider at the marker, so a negative index only comes from rounding
            // near it; it is treated as the first hour.
            if (currentIndex < 0){
                currentIndex = 0;
            }
            currentEntity = weatherEntities[currentIndex];
            currentSummary = summariesArray[currentIndex];
            // Screen x of the chosen hour on the current page, used to interpolate toward the next
            // hour.
            float indexX = currentTimeBorder + currentIndex * timelineWidth / DAY_LENGTH_HOURS -
                    currentTab * timelineWidth;
            float nextIndexX = indexX + timelineWidth / DAY_LENGTH_HOURS;

            // Check whether the current and the next items are rainy or snowy
            boolean firstItemContains;
            boolean nextItemContains;
            if(weatherEntities[currentIndex].icon.contains("rain") ||  weatherEntities[currentIndex].icon.contains("snow"))
                firstItemContains = true;
            else
                firstItemContains = false;

            if(currentIndex + 1  >= weatherEntities.length){
                nextItemContains = firstItemContains;
            } else {
                if (weatherEntities[currentIndex + 1].icon.contains("rain") || weatherEntities[currentIndex + 1].icon.contains("snow"))
                    nextItemContains = true;
                else
                    nextItemContains = false;
            }

            // When exactly one of the two hours is wet, rain fades linearly between them: a
            // quarter of the way from a rainy hour to a dry one gives 1 - 0.25 = 0.75.
            if (firstItemContains ^ nextItemContains) {
                // This statement means that rain weather starts or ends between two items
                // So we evaluate state between 0..1
                rainProgress = (sliderX - indexX) / (nextIndexX - indexX);
                if(firstItemContains)
                    rainProgress = 1 - rainProgress;
            } else{
                // else if both states are rainy or both are clear
                if (firstItemContains)
                    rainProgress = 1;
                else
                    rainProgress = 0;
            }
        }

        // Evaluating time during moving slider
        float sliderProgress = (sliderX - leftBorderX)/timelineWidth ;
        int minutes = (int)(DAY_LENGTH_MINUTES * sliderProgress);

        // Updating time string
        calendar.set(Calendar.HOUR_OF_DAY,minutes/60);
        calendar.set(Calendar.MINUTE,minutes%60);
        liveTime = GlobalUtils.GetFormatedTime(calendar.getTimeInMillis(), timeZone);

        // Update values to GdxGame instance (wind speed)
        game.updateWindSpeed((int)currentEntity.windSpeed);
        checkWeatherType(currentEntity);

        updateGameShaders(minutes, rainProgress);
    }

    /**
     * Turns minutes into day or night and progress through that phase. With sunrise 360 and sunset
     * 1200: 300 is night at 1 - 60/600 = 0.9, 780 is day at 420/840 = 0.5, and 1260 is night at
     * 60/600 = 0.1.
     */
    private void updateGameShaders(int minutes, float rainProgress) {
        // Evaluating states of background shaders from moving slider and current progress of rain
        boolean isDay;
        float timeProgress;
        if (sunsetMinutes > sunriseMinutes) {
            if (minutes < sunriseMinutes) {
                isDay = false;
                timeProgress = 1 - (sunriseMinutes - minutes) / (float) nightLengthInMinutes;
            } else {
                if (minutes >= sunriseMinutes && minutes < sunsetMinutes) {
                    isDay = true;
                    timeProgress = (minutes - sunriseMinutes) / (float) dayLengthInMinutes;
                } else {
                    isDay = false;
                    timeProgress = (minutes - sunsetMinutes) / (float) nightLengthInMinutes;
                }
            }
        } else{
            // Branch for a sunset not later than sunrise in minutes of the day: the day runs until
            // sunset and restarts at sunrise.
            if (minutes < sunsetMinutes) {
                isDay = true;
                timeProgress = 1-(sunsetMinutes - minutes) / (float) dayLengthInMinutes;
            } else {
                if (minutes >= sunsetMinutes && minutes < sunriseMinutes) {
                    isDay = false;
                    timeProgress = (minutes - sunsetMinutes) / (float) nightLengthInMinutes;
                } else {
                    isDay = true;
                    timeProgress = (minutes - sunriseMinutes) / (float) dayLengthInMinutes;
                }
            }
        }
        game.setBackgroundTimeShading(isDay,timeProgress,rainProgress);
    }

    /**
     * Called when the game changes page. Page 0 snaps to now and hides the live button; pages
     * before the one holding the last hourly icon centre the slider; later pages keep its x. Needs
     * initIconSprites to have run, since it reads iconSpritesX.
     */
    public void handleTabChanges(int tabIndex){
        int startWeeklyIndex = (int)(iconSpritesX.get(iconSpritesX.size - 1) / timelineWidth);
        if (tabIndex == 0){
            calendar.setTimeInMillis(System.currentTimeMillis());
            sliderX = leftBorderX + ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * timelineWidth) /DAY_LENGTH_MINUTES;
            hideLiveTimeButton();
        } else if(tabIndex < startWeeklyIndex) {
            sliderX = leftBorderX + timelineWidth / 2;
            showLiveTimeButton();
        }
        currentTab = tabIndex;
        updateSliderPosition();
    }

    // Check entity weather type to display bg according to it
    public void checkWeatherType(WeatherEntity entity) {
        if (entity.icon.contains("snow")) {
            game.setSeasonType(GdxGame.SEASON_WINTER);
            game.setWeatherTypeSnow();
            // You need to invoke Cloudy method too, BG totally change with set snow type
            game.setCloudy();
        } else {
            game.setSeasonType(GlobalUtils.CurrentSeason);
            if (entity.icon.contains("rain")) {
                game.setWeatherTypeRain();
                game.setCloudy();
            } else {
                game.setWeatherTypeWarm();
                if (entity.icon.contains("partly-cloudy")) {
                    game.setPartlyCloudy();
                } else {
                    if (entity.icon.contains("cloudy")) {
                        game.setCloudy();
                    } else {
                        game.setClearSky();
                    }
                }
            }
        }
    }

    /* Setters */
    public boolean isInitialized(){
        return initialized;
    }
    public void setWeatherEntities(WeatherEntity [] weatherEntities){
        this.weatherEntities = weatherEntities;
    }
    public void setSunriseMinutes(int sunriseMinutes) {
        this.sunriseMinutes = sunriseMinutes;
    }
    public void setSunsetMinutes(int sunsetMinutes) {
        this.sunsetMinutes = sunsetMinutes;
    }
    public void setSummariesArray(String[] summaryArray){
        summariesArray=summaryArray;
    }
   /**
    * Stored as the starting priorities, indexed by hourly entity; initDrawables keeps the values
    * for the first hour of each icon group.
    */
   public void setDrawablePriorityArray(int[] array){
        startPrioritiesArray = array;
    }
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Releases the textures, fonts, dashboard, renderer and font generator; the object must not be
     * drawn after this.
     */
    public void dispose(){
        foreground.dispose();
        sliderTexture.dispose();
        timelineLabelsFont.dispose();
        liveTimeFont.dispose();
        dashboard.dispose();
        shapeRenderer.dispose();
        arrowTexture.dispose();
        currentTimeTexture.dispose();
        liveButtonFont.dispose();
        liveTimeFontShadow.dispose();
        leftPartTexture.dispose();
        rightPartTexture.dispose();
        generator.dispose();
    }
}
