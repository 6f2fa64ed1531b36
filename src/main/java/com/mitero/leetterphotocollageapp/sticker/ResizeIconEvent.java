/*
 * Icon action that passes every move of a touch begun on the icon to scaleCurrentSticker, which
 * scales from the state stored at the down; down and up do nothing.
 */
package com.mitero.leetterphotocollageapp.sticker;

import android.view.MotionEvent;

/**
 * Scales the selected sticker about its centre as the finger moves away from or towards it.
 */
public class ResizeIconEvent implements StickerTouchListener {
    @Override
    public void onDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onMove(StickerView stickerView, MotionEvent event) {
        stickerView.scaleCurrentSticker(event);
    }

    @Override
    public void onUp(StickerView stickerView, MotionEvent event) {
    }
}
