/*
 * Base for stickers: each owns one mutable matrix mapping its content rectangle into view
 * coordinates. StickerView writes that matrix when placing and during gestures. The corner, centre
 * and hit-test helpers map through it on every call, so they always follow the latest transform.
 */
package com.mitero.leetterphotocollageapp.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Content that StickerView places, draws and hit-tests. The content spans (0, 0) to
 * (getWidth(), getHeight()) and is mapped into the view by the sticker's matrix.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    /** The live transform. Changing it moves the sticker on the next draw. */
    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content through the matrix. */
    public abstract void draw(Canvas canvas);

    /** Corners in view coordinates as x,y pairs: left-top, right-top, left-bottom, right-bottom. */
    public float[] getMappedCorners() {
        float w = getWidth();
        float h = getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(points);
        return points;
    }

    /** Centre in view coordinates as an x,y pair. */
    public float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /** Whether the view point (x, y) lies on the sticker, tested through the inverse matrix. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero has no inverse, so such a sticker is never hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Edges count as inside: 100x50 content scaled by 2 contains view point (200, 100).
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
