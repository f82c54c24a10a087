/*
 * Adds filled-shape helpers to ShapeRenderer that build a rounded rectangle from axis-aligned
 * rectangles plus quarter-circle arcs: a centre block, edge strips one radius thick, and an arc at
 * each rounded corner. The variants differ only in which corners are rounded; a side without arcs
 * gets one full-height strip, so its corners stay square. They must be called between begin and
 * end like any ShapeRenderer drawing. Width and height must each be at least twice the radius, or
 * the strips get negative sizes.
 */
package com.weather.catforecast.widget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ExtendedShapeRenderer extends ShapeRenderer {
    public void leftRoundedRect(float x, float y, float width, float height, float radius) {
        super.rect(x + radius, y + radius, width - 2 * radius, height - 2 * radius);
        super.rect(x + radius, y, width - 2 * radius, radius);
        super.rect(x + radius, y + height - radius, width - 2 * radius, radius);
        super.rect(x, y + radius, radius, height - 2 * radius);
        // A full-height strip on the right edge, so only the two left corners are rounded.
        super.rect(x + width - radius, y, radius, height);
        super.arc(x + radius, y + radius, radius, 180, 90);
        super.arc(x + radius, y + height - radius, radius, 90, 90);
    }

    public void roundedRect(float x, float y, float width, float height, float radius) {
        super.rect(x + radius, y + radius, width - 2 * radius, height - 2 * radius);
        super.rect(x + radius, y, width - 2 * radius, radius);
        super.rect(x + width - radius, y + radius, radius, height - 2 * radius);
        super.rect(x + radius, y + height - radius, width - 2 * radius, radius);
        super.rect(x, y + radius, radius, height - 2 * radius);
        super.arc(x + radius, y + radius, radius, 180, 90);
        super.arc(x + width - radius, y + radius, radius, 270, 90);
        super.arc(x + width - radius, y + height - radius, radius, 0, 90);
        super.arc(x + radius, y + height - radius, radius, 90, 90);
    }

    public void rightRoundedRect(float x, float y, float width, float height, float radius) {
        super.rect(x + radius, y + radius, width - 2 * radius, height - 2 * radius);
        super.rect(x + radius, y, width - 2 * radius, radius);
        super.rect(x + width - radius, y + radius, radius, height - 2 * radius);
        super.rect(x + radius, y + height - radius, width - 2 * radius, radius);
        // A full-height strip on the left edge keeps the left corners square.
        super.rect(x, y, radius, height);
        super.arc(x + width - radius, y + radius, radius, 270, 90);
        super.arc(x + width - radius, y + height - radius, radius, 0, 90);
    }
}
