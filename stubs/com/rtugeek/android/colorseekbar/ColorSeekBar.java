// Stand-in for the ColorSeekBar library, which no registry here serves: only the members this app calls.
// A horizontal bar of colours; positions 0 to 100 pick a colour interpolated along COLORS.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    /** Evenly spaced along the bar: position 0 is the first, 100 the last. */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint barPaint = new Paint();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;
    private int position;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // Custom XML attributes are ignored in this stub, whereas the library reads settings such
        // as its colour seeds and bar height from them.
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColorBarPosition() {
        return position;
    }

    /** Moves the thumb (clamped to 0..100) and tells the listener, even if nothing changed. */
    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(100, position));
        invalidate();
        if (listener != null) {
            // The alpha position is always 0 because this stub has no alpha bar, unlike the
            // library, which can show one.
            listener.onColorChangeListener(this.position, 0, colorAt(this.position));
        }
    }

    /** Each channel is interpolated between the two neighbouring colours of COLORS. */
    private static int colorAt(int position) {
        float t = position * (COLORS.length - 1) / 100f;
        int i = Math.min((int) t, COLORS.length - 2);
        float f = t - i;
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int from = (COLORS[i] >>> shift) & 0xff;
            int to = (COLORS[i + 1] >>> shift) & 0xff;
            color |= Math.round(from + (to - from) * f) << shift;
        }
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && getWidth() > 0) {
            setColorBarPosition(Math.round(event.getX() * 100 / getWidth()));
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(30 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    /** The gradient bar across the middle third, and a thumb circle filled with the colour. */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(0, h / 3, w, 2 * h / 3, barPaint);
        float r = h / 3;
        float x = Math.max(r, Math.min(w - r, position * w / 100));
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(colorAt(position));
        canvas.drawCircle(x, h / 2, r, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, h / 2, r, thumbPaint);
    }
}
