/*
 * Icon action that deletes the selected sticker when the touch that began on the icon ends; down
 * and moves do nothing, so sliding the finger first changes nothing.
 */
package com.mitero.leetterphotocollageapp.sticker;

import android.view.MotionEvent;

/**
 * Removes the selected sticker when the finger lifts from the icon.
 */
public class DeleteIconEvent implements StickerTouchListener {
    @Override
    public void onDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
