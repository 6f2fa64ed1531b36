/*
 * Blurs a bitmap with RenderScript's intrinsic blur after scaling it to fit a maximum side length.
 * blur works synchronously. blurInto runs it on an AsyncTask and sets the result into an ImageView
 * that is held only weakly. The setters return the builder so calls can be chained after create.
 */
package com.mitero.leetterphotocollageapp.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import java.lang.ref.WeakReference;

public class BlurBuilder {

    /**
     * ScriptIntrinsicBlur accepts radii above 0 up to 25, so setRadius values outside that range
     * fail when blur runs.
     */
    private int BLUR_RADIUS = 25;
    private float MAX_SIZE = 800f;

    private Context context;

    private BlurBuilder(Context context) {
        this.context = context;
        setRadius(BLUR_RADIUS);
        setMaxSize(MAX_SIZE);
    }

    public static BlurBuilder create(Context context) {
        return new BlurBuilder(context);
    }

    public int getRadius() {
        return BLUR_RADIUS;
    }

    public Bitmap blur(Bitmap sourceBitmap) {
        RenderScript renderScript = RenderScript.create(context);
        // A max size of zero or less skips scaling and blurs at full size.
        if (getMaxSize() > 0f)
            sourceBitmap = scaleDown(sourceBitmap);

        Bitmap blurredBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation input = Allocation.createFromBitmap(renderScript, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, 2);
        Allocation output = Allocation.createFromBitmap(renderScript, blurredBitmap);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, input.getElement());
        intrinsicBlur.setRadius(getRadius());
        intrinsicBlur.setInput(input);
        intrinsicBlur.forEach(output);
        output.copyTo(blurredBitmap);
        // Each call creates and destroys its own RenderScript context, so nothing is shared
        // between calls.
        renderScript.destroy();

        return blurredBitmap;
    }

    public BlurBuilder setMaxSize(float maxSize) {
        this.MAX_SIZE = maxSize;
        return this;
    }

    public BlurBuilder setRadius(int radius) {
        this.BLUR_RADIUS = radius;
        return this;
    }

    public void blurInto(Bitmap bitmap, ImageView imageView) {
        BlurTask bt = new BlurTask(imageView);
        bt.execute(bitmap);
    }

    public float getMaxSize() {
        return MAX_SIZE;
    }

    public Bitmap scaleDown(Bitmap realImage) {
        // The smaller ratio fits both sides: 1600x1200 with max 800 gives ratio 0.5 and 800x600,
        // while 400x300 gives ratio 2 and is enlarged to 800x600.
        float ratio = Math.min(getMaxSize() / realImage.getWidth(), getMaxSize() / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, true);
    }

    /**
     * The view is held weakly so a running task does not keep it alive. onPostExecute runs on the
     * UI thread and skips a null bitmap or a view already collected.
     */
    abstract class WeakImageTask<T> extends AsyncTask<T, Void, Bitmap> {
        private final WeakReference<ImageView> imageRef;

        public WeakImageTask(ImageView image) {
            imageRef = new WeakReference<>(image);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (imageRef != null && bitmap != null) {
                final ImageView imageView = imageRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    class BlurTask extends WeakImageTask<Bitmap> {

        public BlurTask(ImageView image) {
            super(image);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Runs off the UI thread. Only the first bitmap passed to execute is blurred.
            return blur(params[0]);
        }
    }
}
