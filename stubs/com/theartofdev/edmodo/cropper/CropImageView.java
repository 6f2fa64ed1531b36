// Stand-in for the Android Image Cropper's CropImageView, which no registry here serves: only the
// members this app calls. Shows the bitmap fit-centred under a crop window whose corners and edges
// can be dragged, or the whole window moved, within the shown image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * This stub extends ImageView, while the library's CropImageView is a FrameLayout holding an image
 * view under a separate crop overlay view.
 */
public class CropImageView extends ImageView {

    private static final float SLOP_DP = 24f;
    private static final float MIN_SIZE = 40f;
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private Bitmap bitmap;
    private RectF window; // view coordinates; null until worked out from the layout
    private RectF downWindow;
    private float downX, downY;
    private int grab;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        shade.setColor(0x99000000);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(4f);
    }

    /** Shows the bitmap and resets the crop window to the whole image. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        window = null;
        invalidate();
    }

    /** The bitmap's pixels under the crop window (the whole bitmap if not laid out yet). */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Matrix inverse = new Matrix();
        if (window() == null || !getImageMatrix().invert(inverse)) {
            return Bitmap.createBitmap(bitmap, 0, 0, bw, bh);
        }
        RectF r = new RectF(window);
        r.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(r);
        Drawable d = getDrawable(); // its size differs from the bitmap's if densities differ
        float sx = bw / (float) d.getIntrinsicWidth();
        float sy = bh / (float) d.getIntrinsicHeight();
        int left = clamp(Math.round(r.left * sx), 0, bw - 1);
        int top = clamp(Math.round(r.top * sy), 0, bh - 1);
        int right = clamp(Math.round(r.right * sx), left + 1, bw);
        int bottom = clamp(Math.round(r.bottom * sy), top + 1, bh);
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /** The shown image's rectangle in view coordinates, or null if not laid out yet. */
    private RectF imageRect() {
        Drawable d = getDrawable();
        if (bitmap == null || d == null || getWidth() <= 0 || getHeight() <= 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    private RectF window() {
        if (window == null) {
            // The window starts as the whole shown image, whereas the library by default insets
            // its initial crop window from the image edges.
            window = imageRect();
        }
        return window;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        window = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            grab = window() == null ? 0 : grabAt(x, y);
            downX = x;
            downY = y;
            downWindow = grab == 0 ? null : new RectF(window);
        } else if (action == MotionEvent.ACTION_MOVE && grab != 0) {
            drag(x - downX, y - downY);
            invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean held = grab != 0;
            grab = 0;
            return held;
        }
        return grab != 0;
    }

    /** The edges within the slop of (x, y), the nearer of each pair; else MOVE if inside. */
    private int grabAt(float x, float y) {
        float slop = SLOP_DP * getResources().getDisplayMetrics().density;
        RectF w = window;
        float dl = Math.abs(x - w.left), dr = Math.abs(x - w.right);
        float dt = Math.abs(y - w.top), db = Math.abs(y - w.bottom);
        int edges = 0;
        if (y >= w.top - slop && y <= w.bottom + slop && Math.min(dl, dr) <= slop) {
            edges |= dl <= dr ? LEFT : RIGHT;
        }
        if (x >= w.left - slop && x <= w.right + slop && Math.min(dt, db) <= slop) {
            edges |= dt <= db ? TOP : BOTTOM;
        }
        return edges == 0 && w.contains(x, y) ? MOVE : edges;
    }

    /** Applies a drag of (dx, dy) since the touch went down, kept within the image. */
    private void drag(float dx, float dy) {
        RectF img = imageRect();
        if (img == null) {
            return;
        }
        RectF s = downWindow;
        if (grab == MOVE) {
            float left = clamp(s.left + dx, img.left, img.right - s.width());
            float top = clamp(s.top + dy, img.top, img.bottom - s.height());
            window.set(left, top, left + s.width(), top + s.height());
            return;
        }
        float minW = Math.min(MIN_SIZE, img.width());
        float minH = Math.min(MIN_SIZE, img.height());
        if ((grab & LEFT) != 0) {
            window.left = clamp(s.left + dx, img.left, window.right - minW);
        }
        if ((grab & RIGHT) != 0) {
            window.right = clamp(s.right + dx, window.left + minW, img.right);
        }
        if ((grab & TOP) != 0) {
            window.top = clamp(s.top + dy, img.top, window.bottom - minH);
        }
        if ((grab & BOTTOM) != 0) {
            window.bottom = clamp(s.bottom + dy, window.top + minH, img.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF w = window();
        if (w == null) {
            return;
        }
        canvas.save();
        canvas.clipOutRect(w);
        canvas.drawPaint(shade);
        canvas.restore();
        // Only a plain rectangle border is drawn, while the library also draws corner handles and,
        // by default while touched, guidelines.
        canvas.drawRect(w, border);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
