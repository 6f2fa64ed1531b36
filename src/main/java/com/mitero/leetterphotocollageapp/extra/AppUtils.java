/*
 * Shared helpers for the app's screens: a preferences store held in static fields, bitmap scaling,
 * view capture, sampled decoding and runtime permission handling. The preference accessors use the
 * static prefs and prefsEditor, which stay null until an AppUtils instance is constructed, so a
 * screen must run the constructor before any of them is called. Three values are stored: a
 * rate-prompt counter, a never-rate flag and a flag recording that the bundled assets were
 * extracted. Each setter commits synchronously.
 */
package com.mitero.leetterphotocollageapp.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.mitero.leetterphotocollageapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AppUtils {

    /**
     * Static so the static accessors can reach it. Only the constructor sets it, and each later
     * construction replaces it.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public static File appFolder;

    /**
     * Exists only to fill the static preference fields; the new object holds nothing itself. The
     * preferences file is named by the app_name string and opened in private mode.
     */
    public AppUtils(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Fits the source inside newWidth by newHeight while keeping its aspect ratio. The relatively
     * larger side is pinned to its target and the other side is recomputed, so one axis can come
     * out smaller than asked. Example: 400x200 into 100x100 gives 4 >= 2, so width stays 100 and
     * height becomes 100/400*200 = 50.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        //get the original width and height
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();

        // resize the bit map
        if (width / (float) newWidth >= height / (float) newHeight) {
            newHeight = (int) (newWidth / (float) bitmapToScale.getWidth() * bitmapToScale.getHeight());

        } else {
            newWidth = (int) (newHeight / (float) bitmapToScale.getHeight() * bitmapToScale.getWidth());
        }

        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // The scale is applied about the output centre, and the source is drawn centred on that
        // point. For the 100x50 example the source goes at (-150,-75), and scaling by 0.25 about
        // (50,25) maps its corners to (0,0) and (100,50).
        float px = resizedBitmap.getWidth() / 2.0f;
        float py = resizedBitmap.getHeight() / 2.0f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight, px, py);

        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmapToScale, px - (bitmapToScale.getWidth() / 2), py - (bitmapToScale.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

        // recreate the new Bitmap
        return resizedBitmap;
    }

    /**
     * The view is rendered through its drawing cache. createBitmap copies the cache so the result
     * outlives destroyDrawingCache.
     */
    public static Bitmap captureView(View v) {
        v.postInvalidate();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        v.destroyDrawingCache();
        return bmp;
    }

    /**
     * Decodes the file twice: bounds only, then pixels with a power-of-two inSampleSize that keeps
     * both sides at or above the requested size. An IOException is logged and returns null.
     */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        Bitmap bm;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            FileInputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // Calculate inSampleSize
            int inSampleSize = 1;

            // The sample size doubles while one more halving would still meet both targets.
            // Example: a 4000x3000 file with 1000x700 requested goes 2, then 4. The next halving
            // would give 500 wide, so it decodes at about 1000x750.
            while ((options.outWidth / inSampleSize)/2 >= reqWidth
                    && (options.outHeight / inSampleSize)/2 >= reqHeight) {
                inSampleSize *= 2;
            }
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;

            in = new FileInputStream(file);
            bm = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            bm = null;
        }
        return bm;
    }

    /**
     * PreviewActivity compares this counter against 3.
     */
    public static void setShowRate(int show) {
        prefsEditor.putInt("showRate", show);
        prefsEditor.commit();
    }

    public static void setNeverRate(boolean show) {
        prefsEditor.putBoolean("isNeverRate", show);
        prefsEditor.commit();
    }

    public static boolean isNeverRate() {
        return prefs.getBoolean("isNeverRate", false);
    }

    /**
     * Returns true when below API 23 or when every permission is already granted. On the first
     * missing one it requests the whole array and returns false; the outcome arrives later in the
     * activity's onRequestPermissionsResult with reqId. context must be an Activity, or the cast
     * throws.
     */
    public static boolean checkAndRequestPermissions(Context context, String[] permissions, int reqId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(context.getApplicationContext(), permission);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions((Activity) context, permissions, reqId);
                    return false;
                }
            }
        }
        return true;
    }

    public static int getShowRate() {
        return prefs.getInt("showRate", 0);
    }

    /**
     * Opens the system app-details screen for this package on OK, which is the only place a
     * permission can still be granted once the system stops prompting. Touching outside dismisses
     * the dialog.
     */
    public static void showPermissionSettingsDialog(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setMessage("You have disabled the permissions,\n" +
                "To enable the permissions please go to Settings -> Permissions and enable the required Permissions,\n" +
                "pressing OK you will be navigated to Settings screen.");
        alertDialog.setPositiveButton(context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent
                                .setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                        dialog.cancel();
                    }
                });
        alertDialog.show().setCanceledOnTouchOutside(true);
    }

    /**
     * Returns false until markAssetsCopied has run.
     */
    public static boolean isAssetsCopied() {
        return prefs.getBoolean("isAssets",false);
    }

    public static void markAssetsCopied() {
        prefsEditor.putBoolean("isAssets",true);
        prefsEditor.commit();
    }

}
