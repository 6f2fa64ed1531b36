/*
 * A corner handle of the selected sticker. StickerView draws it centred on the corner given by
 * position and, when a touch starts within the radius of that corner, passes the down, moves and
 * up to iconEvent; an icon without an event is drawn but never hit.
 */
package com.mitero.leetterphotocollageapp.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A handle drawn at one corner of the selected sticker. Touches that start on it go to its event.
 */
public class StickerIcon {
    final Drawable drawable;
    /** Corner of the sticker: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom. */
    final int position;
    StickerTouchListener iconEvent;

    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerTouchListener iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Draws the drawable scaled into the square of the given radius around (x, y). */
    void draw(Canvas canvas, float x, float y, float radius) {
        drawable.setBounds(Math.round(x - radius), Math.round(y - radius),
                Math.round(x + radius), Math.round(y + radius));
        drawable.draw(canvas);
    }
}
