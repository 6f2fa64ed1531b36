/*
 * A FrameLayout holding one TextView that it moves by rewriting its own margins inside a
 * FrameLayout parent. It intercepts every touch and feeds each event both to a GestureDetector,
 * for taps, and to the drag code, so taps and drags come from one event stream. Single taps toggle
 * the selected flag and the frame, reporting each change to the listener.
 */
package com.mitero.leetterphotocollageapp.sticker.textsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text box for a FrameLayout parent. It is dragged by its margins, a single tap toggles its
 * frame and a double tap selects it and asks for editing. It sets its own
 * FrameLayout.LayoutParams with a fixed width of 200dp, so the parent can centre it before
 * layout.
 */
public class TextSticker extends FrameLayout {
    private static final int WIDTH_DP = 200;

    public interface TextStickerListener {
        void onEditRequested(TextSticker t);

        void onSelected(TextSticker t);

        void onDeselected(TextSticker t);
    }

    public final TextView textView;
    private final TextStickerListener listener;
    private final GestureDetector gestureDetector;
    private final GradientDrawable frame = new GradientDrawable();
    private boolean selected;
    /**
     * Raw screen position and margins at the down; each move adds the finger's offset since then
     * to these.
     */
    private float downRawX;
    private float downRawY;
    private int downLeft;
    private int downTop;

    public TextSticker(Context context, TextStickerListener listener) {
        super(context);
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(8 * density);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(padding, padding, padding, padding);
        // Full width, so the text centres and wraps inside the fixed box while the height follows
        // the text.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        frame.setStroke(Math.round(2 * density), Color.GRAY);
        // onTouchEvent casts these params to FrameLayout.LayoutParams, so the sticker must keep
        // this type in its parent.
        setLayoutParams(new LayoutParams(Math.round(WIDTH_DP * density), LayoutParams.WRAP_CONTENT));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout passes with no second tap, so a double
                // tap never toggles the frame.
                if (selected) {
                    deselect();
                    TextSticker.this.listener.onDeselected(TextSticker.this);
                } else {
                    selected = true;
                    textView.setBackground(frame);
                    TextSticker.this.listener.onSelected(TextSticker.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The editor edits its current sticker, so this one is made current first.
                TextSticker.this.listener.onSelected(TextSticker.this);
                // The selected flag and frame are left as they were.
                TextSticker.this.listener.onEditRequested(TextSticker.this);
                return true;
            }
        });
    }

    public void setstring(String text) {
        textView.setText(text);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    public void setColorText(int color) {
        textView.setTextColor(color);
    }

    /** Hides the frame without calling the listener. */
    public void deselect() {
        selected = false;
        textView.setBackground(null);
    }

    /** All touches go to this view, not to the TextView. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /** Feeds taps to the gesture detector and drags the sticker by its margins in the parent. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A move past the touch slop makes the detector drop the tap, so dragging does not toggle
        // the frame.
        gestureDetector.onTouchEvent(event);
        LayoutParams params = (LayoutParams) getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downLeft = params.leftMargin;
                downTop = params.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because the view moves under the finger, which would
                // shift view-relative ones; down at raw x 300 with leftMargin 40 and finger at 350
                // gives 90.
                params.leftMargin = downLeft + Math.round(event.getRawX() - downRawX);
                params.topMargin = downTop + Math.round(event.getRawY() - downRawY);
                setLayoutParams(params);
                break;
            default:
                break;
        }
        // Always true, so the sticker keeps every event of a gesture it started.
        return true;
    }
}
