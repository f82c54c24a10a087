/*
 * Draws a SeekBar with time-of-day labels along the track and weather icons in a strip beneath it.
 * setMinMaxTime works out which six-hour labels to show and how far the first one sits from the
 * start. setDrawableResArray reduces a per-step icon list to the steps worth drawing. onDraw
 * places the labels and then the icons, shifting the icon grid so that a label-aligned icon sits
 * under the first label. setMinMaxTime must run before the first draw and before
 * setDrawableResArray, since onDraw reads timeLabels[0] and the icon filtering uses
 * timeFirstLabelIndex.
 */
package com.cat.weather.smart.forecast.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.SeekBar;

import com.cat.weather.smart.forecast.R;

import java.util.ArrayList;
import java.util.Calendar;

public class TextThumbSeekBar extends SeekBar {

    private static final String[] TIME_IN_DAY = {"0:00", "6:00", "12:00", "18:00", "24:00"};

    private int mThumbSize = getResources().getDimensionPixelSize(R.dimen.thumb_size);
    private TextPaint mTextPaint = new TextPaint();
    private String[] timeLabels;
    private float timeFirstProgressDelta;
    private int timeFirstLabelIndex;

    // for icons
    private int[] drawableResArray;
    private int[] drawableProgressArray;
    private int[] drawableroPriorityArray;
    private int stepCount;
    Resources resources;
    private int iconSize;

    public void resetToDefault() {
    }

    /**
     * Keeps step 0, every sixth step counted from timeFirstLabelIndex, and every step whose icon
     * differs from the one before, along with its original index and priority. For example, icons
     * [A,A,B,B,B,A,A,A] with timeFirstLabelIndex 2 keep steps 0, 2 and 5. stepCount stays the full
     * length, so spacing still counts every step.
     */
    public void setDrawableResArray(int[] drawableResArray, int[] drawableroPriorityArray) {
        resetToDefault();
        this.stepCount = drawableResArray.length;
        resources = getResources();

        ArrayList<Integer> tempIds = new ArrayList<>();
        ArrayList<Integer> tempIndexes = new ArrayList<>();
        ArrayList<Integer> tempPriorities = new ArrayList<>();
        for (int i = 0; i < drawableResArray.length; i++) {
            if (i == 0 || (i - timeFirstLabelIndex)%6 == 0||drawableResArray[i] != drawableResArray[i - 1]) {
                tempIds.add(drawableResArray[i]);
                tempIndexes.add(i);
                tempPriorities.add(drawableroPriorityArray[i]);
            }

        }
        this.drawableProgressArray = new int[tempIndexes.size()];
        this.drawableResArray = new int[tempIds.size()];
        this.drawableroPriorityArray = new int[tempIds.size()];

        int i=0;
        for(int item : tempIds) {
            this.drawableResArray[i] = item;
            i++;
        }
        i=0;
        for(int item : tempIndexes) {
            this.drawableProgressArray[i] = item;
            i++;
        }
        i=0;
        for(int item : tempPriorities) {
            this.drawableroPriorityArray[i] = item;
            i++;
        }

    }

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    /**
     * Example: min at 14:30 and max 24 hours later give a step of 6 h and a difference of 14.5 h.
     * dX is then 2.42, so the index starts at 2; the gap to the next boundary is |14.5 - 18| = 3.5
     * h, and timeFirstProgressDelta is 3.5/24, about 0.146.
     */
    public void setMinMaxTime(long min, long max) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(min);

        long step = (max - min) / (TIME_IN_DAY.length - 1);

        long difference;
        c.get(Calendar.HOUR_OF_DAY);

        long HOUR = 3600 * 1000;
        long MINUTES = 60 * 1000;
        difference = c.get(Calendar.HOUR_OF_DAY) * HOUR + c.get(Calendar.MINUTE) * MINUTES;
        float dX = 1f * difference / step;
        timeFirstLabelIndex = (int) dX;
        float timeFirstProgressValue;
        timeFirstProgressValue = Math.abs(difference - (timeFirstLabelIndex + 1) * step);
        timeFirstProgressDelta = timeFirstProgressValue / (max - min);

        String[] tmp = new String[TIME_IN_DAY.length - 1];
        // Advances the index before each read and wraps past the end to 1. From index 2 the labels
        // are 18:00, 24:00, 6:00 and 12:00, and "0:00" is never used. The index ends at its start
        // value, or at 4 when it started at 0.
        for (int i = 0; i < TIME_IN_DAY.length - 1; i++) {
            timeFirstLabelIndex++;
            if (timeFirstLabelIndex > TIME_IN_DAY.length - 1) {
                timeFirstLabelIndex = 1;
            }
            tmp[i] = TIME_IN_DAY[timeFirstLabelIndex];
        }
        this.timeLabels = tmp;
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
        mTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "vertexio.otf"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        iconSize = displaymetrics.widthPixels / 15;


        // Reserves bottom padding slightly taller than one icon, so the icon strip has room below
        // the track.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) (iconSize * 1.1));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bounds = new Rect();
        mTextPaint.getTextBounds(timeLabels[0], 0, timeLabels[0].length(), bounds);

        int leftPadding = getPaddingLeft() - getThumbOffset();
        leftPadding *= 2;

        int rightPadding = getPaddingRight() - getThumbOffset();

        int bottom = getPaddingBottom();
        int width = getWidth() - leftPadding * 15 - rightPadding * 15;

        float thumbOffset = (getWidth() - width) / 2;
        float thumbOffset2 = thumbOffset + timeFirstProgressDelta * width;

        float progressRatio;
        float thumbX;
        float y = getHeight() / 2f + bounds.height() / 2f - bottom / 2f;

        // getMax cancels out, so label i sits 0.275 × i of width past the start; with a width of
        // 1000 px the labels are 275 px apart, shifted by the time to the first boundary.
        float length = getMax() * 1.1f / timeLabels.length;
        float firstLabelX = 0;
        for (int i = 0; i < timeLabels.length; i++) {
            progressRatio = i * length / getMax();
            thumbX = progressRatio * width + leftPadding + thumbOffset2;
            if (i == 0) {
                firstLabelX = thumbX;
            }
            try {
                canvas.drawText(timeLabels[i], thumbX, y, mTextPaint);
            } catch (Throwable t) {
            }
        }

        // for icons

        thumbOffset = (getWidth() - width) / 2;

        // With 24 steps, six icon steps span 6 × 1.1/24 = 0.275 of width, which matches one label
        // gap.
        length = getMax() * 1.1f / stepCount;
        float labelTextOffset = 0;
        // The first kept icon on a label step sets labelTextOffset, its distance from the first
        // label, and every icon is shifted by that amount; if no icon is on a label step, the
        // offset stays 0.
        if (drawableResArray != null) {
            for(int i=0; i<drawableResArray.length; i++) {
                if ((drawableProgressArray[i] - timeFirstLabelIndex)%6 == 0){
                    progressRatio = drawableProgressArray[i] * length / getMax();
                    thumbX = progressRatio * width + leftPadding + thumbOffset;
                    labelTextOffset = firstLabelX - thumbX;
                    break;
                }
            }

            for(int i=0; i<drawableResArray.length; i++) {
                if (needToSkip(i)) continue;
                progressRatio = drawableProgressArray[i] * length / getMax();
                thumbX = progressRatio * width + leftPadding + thumbOffset + labelTextOffset;
                thumbX = thumbX - iconSize / 2;
                Drawable d = resources.getDrawable(drawableResArray[i]);
                d.setBounds((int) thumbX, getHeight() - iconSize, (int) (thumbX + iconSize), getHeight());
                d.draw(canvas);
            }
        }
    }
    /**
     * Skips an icon when the next kept icon is one step later with equal or higher priority, or
     * when the previous icon is drawn with equal or higher priority. It also skips an icon on a
     * label step that is under three steps after a drawn previous icon with the same drawable. For
     * example, steps [3,4] with priorities [1,2]: the first is skipped and the second drawn.
     * Recursion walks back to position 0, where only the first test applies.
     */
    private boolean needToSkip(int position) {
        return position + 1 < drawableResArray.length && (drawableProgressArray[position + 1] - drawableProgressArray[position] == 1 && drawableroPriorityArray[position] <= drawableroPriorityArray[position + 1]) || position > 0 && (position > 0 && !needToSkip(position - 1) && drawableroPriorityArray[position] <= drawableroPriorityArray[position - 1] || ((drawableProgressArray[position] - timeFirstLabelIndex)%6 == 0 && drawableProgressArray[position] - drawableProgressArray[position - 1] < 3) && drawableResArray[position] == drawableResArray[position - 1] && !needToSkip(position - 1));
    }
}
