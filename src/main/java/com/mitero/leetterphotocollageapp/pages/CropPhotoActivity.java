/*
 * Loads the photo at BaseActivity.imageUri so the user can crop it. onCreate reads the EXIF
 * orientation into the orientation field and decodes the image subsampled to the display size. It
 * then scales the image down so its height (landscape) or width (otherwise) is at most 870 pixels,
 * applies at most one rotation or flip, and shows the result in the CropImageView. The buttons and
 * the back-press dialog pass this activity and a numeric code to ViewClickListener and
 * DialogClickListener, which act on its public fields. getPathFromUri maps a content URI to a file
 * path through the MediaStore DATA column.
 */
package com.mitero.leetterphotocollageapp.pages;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.widget.ImageView;

import com.mitero.leetterphotocollageapp.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import actions.DialogClickListener;
import actions.ViewClickListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class: CropPhotoActivity
 * Purpose: Used to crop the imported photos
 */
public class CropPhotoActivity extends AppCompatActivity {

    public static Bitmap sharedBitmap = null;
    public ImageView backButton, rotateButton, saveButton, flipButton;
    public CropImageView cropImageView;
    public Bitmap croppedBitmap;
    /**
     * Encodes the EXIF transform to apply: 90, 180 or 270 rotate clockwise by that many degrees, 1
     * is a horizontal flip, 2 a vertical flip, and -1 means no transform.
     */
    public int orientation = -1;

    /***
     * This method is used to flip the bitmap
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on an axis mirrors the image across that axis. Width and height stay the
        // same, and filtering is on.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true
        );
    }

    /**
     * This method is triggered when our device's back button pressed.
     * This message is used to show an alert message to confirm the user input.
     */
    @Override
    public final void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CropPhotoActivity.this);
        alertDialogBuilder.setMessage("Do you want to go back without crop?");
        alertDialogBuilder.setNegativeButton("No", null);
        // "No" has a null listener, so the dialog is only dismissed. "yes" hands this activity and
        // code 1 to DialogClickListener.
        alertDialogBuilder.setPositiveButton("yes", new DialogClickListener(this, 1));
        alertDialogBuilder.create().show();
    }

    /**
     * This method is triggered on first creation of {@link CropPhotoActivity}.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);
        backButton = findViewById(R.id.image_back);
        rotateButton = findViewById(R.id.rotate_image);
        saveButton = findViewById(R.id.save_image);
        flipButton = findViewById(R.id.flip_image);
        cropImageView = findViewById(R.id.crop_image_view);
        //Get image orientation from its EXIF data
        String picturePath = getPathFromUri(BaseActivity.imageUri);
        try {
            if (picturePath != null) {
                ExifInterface exif = new ExifInterface(picturePath);
                // This local shadows the field, so each case assigns through this. If the EXIF
                // read throws, the field keeps its initial -1 and no transform is applied.
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        this.orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        this.orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        this.orientation = 270;
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        this.orientation = 1;
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        this.orientation = 2;
                        break;
                    default:
                        this.orientation = -1;
                        break;
                }
            } else {
                this.orientation = -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();

        Uri uri = BaseActivity.imageUri;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        int width, height;
        display.getSize(size);
        width = size.x;
        height = size.y;

        // The first pass reads only the dimensions and allocates no pixels. If it fails, bounds
        // becomes null, nothing is decoded, and croppedBitmap ends up null.
        bounds.inJustDecodeBounds = true;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            bounds = null;
        }

        Bitmap bmp = null;

        if (bounds != null) {

            bounds.inSampleSize = 1;

            int originalWidth = bounds.outWidth;
            int originalHeight = bounds.outHeight;


            // Handles a landscape or square image wider than the screen with an integer ratio. For
            // example, 4000 px on a 1080 px screen gives 3, which the decoder rounds down to a
            // power of two, 2.
            if (originalWidth >= originalHeight && originalWidth > width) {
                bounds.inSampleSize = originalWidth / width;
            }

            if (originalHeight > originalWidth && originalHeight > height) {

                // Handles a portrait image taller than the screen. It rounds log2 of the shrink
                // factor and raises 2 to it. For example, 1920 / 4000 = 0.48, log base 0.5 of 0.48
                // ≈ 1.06, which rounds to 1, so the sample size is 2 and the image decodes at 2000
                // px high.
                double ratio = (double) height / originalHeight;

                try {
                    bounds.inSampleSize = (int) Math.pow(
                            2,
                            Math.round(Math.log(ratio) / Math.log(0.5))
                    );
                } catch (Exception ex) {
                    bounds = null;
                }
            }

            if (bounds != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The second pass opens a new stream because the first one was consumed and
                // closed. A failure here leaves bmp null.
                opts.inSampleSize = bounds.inSampleSize;
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(uri);
                    bmp = BitmapFactory.decodeStream(in, null, opts);
                    in.close();
                } catch (Exception e) {
                    bounds = null;
                }
            }
        }

        Bitmap originalBitmap = bmp;

        if (originalBitmap != null) {
            if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
                // Landscape images are capped in height. With a 1920 px tall screen, 0.6 × 1920 =
                // 1152, so the cap is 870. A 2000×1000 bitmap then becomes 1740×870, keeping its
                // aspect ratio.
                int availableH = Math.min((int) (height * 0.6), 870);
                if (originalBitmap.getHeight() > availableH) {
                    int scaledW = (availableH * originalBitmap.getWidth()) / originalBitmap.getHeight();
                    originalBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledW, availableH, true);
                }
            } else {
                // Portrait and square images are capped in width instead. On a 1080 px wide
                // screen, 0.85 × 1080 = 918, so the cap is 870 and the height scales by the same
                // factor.
                int availableW = Math.min((int) (width * 0.85), 870);
                if (originalBitmap.getWidth() > availableW) {
                    int scaledH = (availableW * originalBitmap.getHeight()) / originalBitmap.getWidth();
                    originalBitmap = Bitmap.createScaledBitmap(originalBitmap, availableW, scaledH, true);
                }
            }

            if (originalBitmap != null) {
                try {
                    String picPath = getPathFromUri(uri);
                    if (picPath == null) {
                        picPath = uri.getPath();
                    }
                    if (picPath != null) {
                        try {
                            ExifInterface exif = new ExifInterface(picPath);
                            exif.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        croppedBitmap = originalBitmap;
        // Exactly one transform is applied: one flip, one rotation, or none, and none to a photo
        // that did not decode.
        if (originalBitmap == null) {
            croppedBitmap = null;
        } else if (orientation == 1) {
            croppedBitmap = flipBitmap(originalBitmap, true, false);   // Horizontal flip
        } else if (orientation == 2) {
            croppedBitmap = flipBitmap(originalBitmap, false, true);  // Vertical flip
        } else if (orientation != -1) {
            Matrix mtx = new Matrix();
            // A positive angle rotates clockwise. For 90 and 270 the new bitmap has its width and
            // height swapped.
            mtx.postRotate(orientation);
            croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), mtx, true);


        }

        cropImageView.setImageBitmap(croppedBitmap);
        // All four buttons share one listener class, and codes 0 to 3 tell them apart.
        backButton.setOnClickListener(new ViewClickListener(this, 0));
        rotateButton.setOnClickListener(new ViewClickListener(this, 1));
        saveButton.setOnClickListener(new ViewClickListener(this, 2));
        flipButton.setOnClickListener(new ViewClickListener(this, 3));
    }

    /***
     * This method is used to get the path using Uri
     */
    public final String getPathFromUri(Uri uri) {
        // Returns null when the resolver yields no cursor, the cursor has no DATA column (as a
        // document provider's may not) or no row.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        // Short-circuit evaluation means moveToFirst is called only when the DATA column exists.
        String path = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        cursor.close();
        return path;
    }


}
