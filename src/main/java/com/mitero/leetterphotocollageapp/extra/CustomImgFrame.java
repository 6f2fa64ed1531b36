package com.mitero.leetterphotocollageapp.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * View that draws a bitmap the user can pan and zoom, cut to the shape of mask with DST_IN.
 */
public class CustomImgFrame extends View {
    public static final String TAG = CustomImgFrame.class.getName();
    private Bitmap image;
    private ScaleGestureDetector scaleDetector;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float scale = 1.f;
    private float baseScale;
    private float lastTouchX;
    private float lastTouchY;
    private float offsetX;
    private float offsetY;
    private float viewHeight;
    private float viewWidth;
    private boolean needsFit = true;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;

    Bitmap mask = null;

    public CustomImgFrame(Context context) {
        super(context);
        init();
    }

    public CustomImgFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomImgFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        // The software layer gives the view its own bitmap, so the DST_IN mask in onDraw erases
        // pixels of this view only.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Crops the part of image that the view shows. onDraw scales about the view's centre and
     * shifts by twice the offset, so the view's left edge shows image x = viewWidth / 2 * (1 - 1 /
     * scale) - 2 * offsetX, and the view spans viewWidth / scale image pixels. For example,
     * offsetX -50, scale 2 and view 400x600 give origin x 200 and size 200x300. Where a pan or
     * zoom shows past the image's edge, the region is moved back inside image. Width and height
     * above zero rescale the result.
     */
    public Bitmap cropBitmap(int width, int height) {
        int cropWidth = Math.min(Math.round(viewWidth / scale), image.getWidth());
        int cropHeight = Math.min(Math.round(viewHeight / scale), image.getHeight());
        int cropX = Math.max(0, Math.min(Math.round(viewWidth / 2 * (1 - 1 / scale) - offsetX * 2), image.getWidth() - cropWidth));
        int cropY = Math.max(0, Math.min(Math.round(viewHeight / 2 * (1 - 1 / scale) - offsetY * 2), image.getHeight() - cropHeight));
        Bitmap croppedBitmap = Bitmap.createBitmap(image, cropX, cropY, cropWidth, cropHeight);
        if (width > 0 && height > 0) {
            croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, width, height, true);
        }
        return croppedBitmap;
    }

    public void resetOffset() {
        offsetX = 0f;
        offsetY = 0f;
    }

    public void resetScale() {
        scale = 1.f;
    }

    public Bitmap getBitmap() {
        return getImageBitmap();
    }

    public Bitmap getCroppedBitmap() {
        return cropBitmap(0, 0);
    }

    public BitmapDrawable getDrawable() {
        return getImageDrawable();
    }

    public Bitmap getImageBitmap() {
        return image;
    }

    public BitmapDrawable getImageDrawable() {
        return new BitmapDrawable(getContext().getResources(), image);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (image == null) {
            Log.w(TAG, "nothing to draw - bitmap is null");
            super.onDraw(canvas);
            return;
        }
        // Runs once per new image, on the first draw after setImageBitmap. baseScale makes the
        // image cover the whole view: view 400x600 and image 800x800 give max(0.5, 0.75) = 0.75.
        // Integer division applies here: a canvas 400 wide gives offsetX (200 - 400) / 2 = -100.
        if (needsFit && image.getHeight() > 0 && image.getWidth() > 0) {
            baseScale = Math.max(viewWidth / image.getWidth(), viewHeight / image.getHeight());
            scale = baseScale;
            offsetX = ((canvas.getWidth() / 2) - (image.getWidth() / 2)) / 2;
            offsetY = ((canvas.getHeight() / 2) - (image.getHeight() / 2)) / 2;
            needsFit = false;
        }
        // The offset is applied twice, once by translate and once as the draw position, both under
        // scale. onTouchEvent divides moves by scale * 2 to match. The save is what restore undoes.
        canvas.save();
        canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.translate(offsetX, offsetY);
        super.onDraw(canvas);
        canvas.drawBitmap(image, offsetX, offsetY, null);
        canvas.restore(); //redo for unzoomed view
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAntiAlias(true);
        // mask must be set before an image is drawn. DST_IN keeps drawn pixels only where mask is
        // opaque.
        canvas.drawBitmap(mask, 0f, 0f, paint);
        paint.setXfermode(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Also read by cropBitmap to size the crop region.
        viewHeight = h; //used for fit calcs
        viewWidth = w; //used for fit calcs
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomEnabled) {
            this.scaleDetector.onTouchEvent(ev);
        }
        if (panEnabled) {
            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);
                    // Only move if the ScaleGestureDetector isn't processing a gesture.
                    if (!scaleDetector.isInProgress()) {
                        final float dx = x - lastTouchX; // change in X
                        final float dy = y - lastTouchY; // change in Y
                        // A finger move of dx shifts the image on screen by scale * 2 * (dx /
                        // (scale * 2)) = dx, so the image follows the finger at any zoom.
                        offsetX += dx / (scale * 2); // move the canvas for next draw
                        offsetY += dy / (scale * 2);
                        invalidate();
                    }
                    lastTouchX = x; //reset for next event
                    lastTouchY = y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) { // only if the lifted pointer was the active touch
                        // Tracking moves to the remaining pointer, and the last position is read
                        // from it, so the pan does not jump when one of two fingers lifts.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0; //select a new touch/pointer
                        lastTouchX = ev.getX(newPointerIndex); //gives new event for x for this pointer
                        lastTouchY = ev.getY(newPointerIndex); //gives new event for y for this pointer
                        activePointerId = ev.getPointerId(newPointerIndex); //remember this pointer
                    }
                    break;
                }
            }
        }
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Resetting here and setting needsFit makes the next onDraw refit the new image. Scale and
     * offsets from the previous image are discarded.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.image = bitmap;
        resetScale();
        resetOffset();
        this.needsFit = true;
//        fit the image
        invalidate();
//        draw it again
    }

    public void setImageDrawable(Drawable drawable) {
        // Only a BitmapDrawable is accepted; any other Drawable throws ClassCastException.
        setImageBitmap(((BitmapDrawable) drawable).getBitmap());
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor(); // get the scale factor from the detector
            // Clamped to [0.1, 5.0]: scale 4 with factor 1.5 gives 5, not 6.
            scale = Math.max(0.1f, Math.min(scale, 5.0f)); // don't let the object get too small or too large.
            invalidate();
            return true;
        }
    }
}
