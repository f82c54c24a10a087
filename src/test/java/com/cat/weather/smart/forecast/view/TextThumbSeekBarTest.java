/*
 * Draws a TextThumbSeekBar on a real bitmap canvas and reads back what it painted through
 * Robolectric's canvas shadow. The bar gets a 24-hour window starting at 14:30 and three hourly
 * icons with priorities. The test checks the hour labels drawn along the bar and which of the
 * icons survives.
 */
package com.cat.weather.smart.forecast.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cat.weather.smart.forecast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TextThumbSeekBarTest {

    @Test
    public void drawsTheTimeMarksOfItsRangeAndTheIconOfHighestPriority() {
        TextThumbSeekBar bar = new TextThumbSeekBar(Robolectric.buildActivity(Activity.class).setup().get());
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 14);
        start.set(Calendar.MINUTE, 30);
        // The window runs from today 14:30 to the same time tomorrow.
        bar.setMinMaxTime(start.getTimeInMillis(), start.getTimeInMillis() + 24 * 3600 * 1000L);
        bar.setMax(24);
        // Three hours in a row: the one of the highest priority hides its neighbours.
        bar.setDrawableResArray(new int[]{R.drawable.warm_1, R.drawable.rain_1, R.drawable.winter_1}, new int[]{1, 6, 2});
        bar.setProgress(5);
        // Layout gives the bar a width before drawing; the bitmap is the same 1080 by 200.
        bar.layout(0, 0, 1080, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);

        ShadowCanvas drawn = shadowOf(canvas);
        // The six-hour boundaries after 14:30 in order: midnight is written 24:00 and morning
        // hours have no leading zero.
        String[] marks = {"18:00", "24:00", "6:00", "12:00"};
        assertEquals(marks.length, drawn.getTextHistoryCount());
        for (int i = 0; i < marks.length; i++) {
            assertEquals(marks[i], drawn.getDrawnTextEvent(i).text);
            // Labels must also move strictly rightwards, so their x positions follow the times.
            assertTrue(i == 0 || drawn.getDrawnTextEvent(i).x > drawn.getDrawnTextEvent(i - 1).x);
        }
        // The shadow's description names each drawn bitmap by resource, so the icon checks are
        // string searches.
        String icons = drawn.getDescription();
        assertTrue(icons, icons.contains("drawable/rain_1"));
        assertFalse(icons, icons.contains("drawable/warm_1") || icons.contains("drawable/winter_1"));
    }
}
