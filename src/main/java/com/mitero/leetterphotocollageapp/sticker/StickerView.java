/*
 * Keeps an ordered list of stickers and turns touches into moves, turns and scales of one selected
 * sticker. A down tries the selected sticker's icons, then the topmost sticker under the finger,
 * and records its matrix, the finger position and the mapped centre. Each later move rebuilds the
 * matrix from that record, so a gesture never compounds earlier moves. Icon events call back into
 * rotateCurrentSticker, scaleCurrentSticker and removeCurrentSticker, which act on the sticker
 * chosen at the down.
 */
package com.mitero.leetterphotocollageapp.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws stickers in the order they were added. The selected sticker gets a frame along its
 * transformed bounds and the icons at its corners. Touches that miss every sticker and icon are
 * not consumed, so they reach the views below.
 */
public class StickerView extends View {
    /** A default-sized sticker gets its longer side fitted to this part of the shorter view side. */
    private static final float DEFAULT_FRACTION = 0.5f;

    public interface OnStickerSelectedListener {
        void onStickerSelected(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    /** Stickers added before layout, with their requested size ({0, 0} for the default size). */
    private final Map<Sticker, int[]> pending = new HashMap<>();
    /**
     * Holds the caller's list itself, not a copy, so later edits to it show at the next draw or
     * touch.
     */
    private List<StickerIcon> icons = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half the drawn size of each icon and the hit distance around its corner, in pixels.
     */
    private final float iconRadius;
    private OnStickerSelectedListener listener;

    /**
     * Selected sticker or null; frame, icons and icon gestures all follow it.
     */
    private Sticker current;
    /**
     * Icon the current touch started on, or null when the touch drags the sticker body.
     */
    private StickerIcon activeIcon;
    /** State at the last touch down, the base for dragging, rotating and resizing. */
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private float[] downCenter = new float[2];

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        framePaint.setColor(Color.GRAY);
        framePaint.setStrokeWidth(2 * density);
    }

    /** Adds the sticker centred, its longer side half the shorter side of the view. */
    public void addSticker(Sticker sticker) {
        addSticker(sticker, 0, 0);
    }

    /** Adds the sticker centred and scaled to width x height pixels (0 for the default size). */
    public void addSticker(Sticker sticker, int width, int height) {
        stickers.add(sticker);
        // With no size yet, place() would get a default scale of 0 and centre at the origin, so
        // the request waits; the sticker still draws untransformed meanwhile.
        if (getWidth() == 0 || getHeight() == 0) {
            pending.put(sticker, new int[]{width, height});
        } else {
            place(sticker, width, height);
        }
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    /** Unselects the current sticker, so no frame or icons are drawn. */
    public void clearSelection() {
        current = null;
        invalidate();
    }

    /** Rotates the current sticker about its centre by the angle the finger turned since the down. */
    public void rotateCurrentSticker(MotionEvent event) {
        if (current == null) {
            return;
        }
        float cx = downCenter[0];
        float cy = downCenter[1];
        // Angle of the finger around the centre now minus at the down: down at (cx+100, cy) and
        // finger at (cx, cy+100) gives 90 degrees, a clockwise turn on screen since y grows
        // downward.
        double angle = Math.atan2(event.getY() - cy, event.getX() - cx) - Math.atan2(downY - cy, downX - cx);
        // Starting from the down matrix makes the angle absolute for the whole gesture instead of
        // adding to the last move.
        current.getMatrix().set(downMatrix);
        current.getMatrix().postRotate((float) Math.toDegrees(angle), cx, cy);
        invalidate();
    }

    /** Scales the current sticker about its centre by the finger's distance to it, relative to the down. */
    void scaleCurrentSticker(MotionEvent event) {
        if (current == null) {
            return;
        }
        float cx = downCenter[0];
        float cy = downCenter[1];
        // Ratio of finger distances from the centre: 50 px at the down and 100 px now give scale
        // 2.
        float scale = (float) (Math.hypot(event.getX() - cx, event.getY() - cy) / Math.hypot(downX - cx, downY - cy));
        current.getMatrix().set(downMatrix);
        current.getMatrix().postScale(scale, scale, cx, cy);
        invalidate();
    }

    void removeCurrentSticker() {
        stickers.remove(current);
        current = null;
        invalidate();
    }

    /** Sets the matrix to show the sticker centred at width x height, or the default size for 0. */
    private void place(Sticker sticker, float width, float height) {
        if (width <= 0 || height <= 0) {
            // Default: view 1000x800 and sticker 200x100 give scale 800*0.5/200 = 2, so 400x200,
            // translated by (300, 300) to the centre.
            float scale = Math.min(getWidth(), getHeight()) * DEFAULT_FRACTION
                    / Math.max(sticker.getWidth(), sticker.getHeight());
            width = sticker.getWidth() * scale;
            height = sticker.getHeight() * scale;
        }
        Matrix matrix = sticker.getMatrix();
        // setScale replaces the whole matrix, so placing drops any earlier turn or move.
        matrix.setScale(width / sticker.getWidth(), height / sticker.getHeight());
        matrix.postTranslate((getWidth() - width) / 2f, (getHeight() - height) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) {
            return;
        }
        for (Map.Entry<Sticker, int[]> entry : pending.entrySet()) {
            place(entry.getKey(), entry.getValue()[0], entry.getValue()[1]);
        }
        // Cleared so a later size change does not move stickers already placed.
        pending.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // List order is drawing order, so later stickers lie on top; findSticker searches
        // backwards to match.
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current == null) {
            return;
        }
        // Corner pairs: 0,1 left-top; 2,3 right-top; 4,5 left-bottom; 6,7 right-bottom.
        float[] c = current.getMappedCorners();
        // Each segment takes four values, so these are the four edges of the transformed
        // rectangle.
        canvas.drawLines(new float[]{
                c[0], c[1], c[2], c[3],
                c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5],
                c[4], c[5], c[0], c[1]}, framePaint);
        for (StickerIcon icon : icons) {
            icon.draw(canvas, c[icon.position * 2], c[icon.position * 2 + 1], iconRadius);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Icons are tested before stickers, so a handle wins even over another sticker
                // lying on it.
                activeIcon = findIcon(x, y);
                Sticker target = activeIcon != null ? current : findSticker(x, y);
                if (target == null) {
                    // Returning false on the down means this view gets no more events of the
                    // gesture, so it passes to views below.
                    return false;
                }
                current = target;
                downX = x;
                downY = y;
                downMatrix.set(target.getMatrix());
                // The pivot is fixed at the down, so rotation and scale turn about one point for
                // the whole gesture.
                downCenter = target.getMappedCenter();
                if (activeIcon != null) {
                    activeIcon.iconEvent.onDown(this, event);
                } else if (listener != null) {
                    // Only a touch on a sticker body reports selection; icon touches do not.
                    listener.onStickerSelected(target);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeIcon != null) {
                    activeIcon.iconEvent.onMove(this, event);
                } else if (current != null) {
                    current.getMatrix().set(downMatrix);
                    current.getMatrix().postTranslate(x - downX, y - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (activeIcon != null) {
                    activeIcon.iconEvent.onUp(this, event);
                }
                // The sticker stays selected after the lift; only the icon binding ends.
                activeIcon = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                activeIcon = null;
                return true;
            default:
                return true;
        }
    }

    /** The icon of the selected sticker within iconRadius of (x, y), or null. */
    private StickerIcon findIcon(float x, float y) {
        if (current == null) {
            return null;
        }
        float[] corners = current.getMappedCorners();
        for (StickerIcon icon : icons) {
            float dx = corners[icon.position * 2] - x;
            float dy = corners[icon.position * 2 + 1] - y;
            if (icon.iconEvent != null && dx * dx + dy * dy <= iconRadius * iconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under (x, y), or null. */
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }
}
