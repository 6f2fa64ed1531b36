/*
 * Callbacks StickerView sends for a touch that began on an icon, each with the view and the
 * unchanged event.
 */
package com.mitero.leetterphotocollageapp.sticker;

import android.view.MotionEvent;

/**
 * Receives the down, moves and up of a touch that started on a StickerIcon.
 */
public interface StickerTouchListener {
    void onDown(StickerView stickerView, MotionEvent event);

    void onMove(StickerView stickerView, MotionEvent event);

    void onUp(StickerView stickerView, MotionEvent event);
}
