package com.mitero.leetterphotocollageapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.mitero.leetterphotocollageapp.extra.AppUtils;
import com.mitero.leetterphotocollageapp.extra.AssetUnzipTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pictures made for the tests, a gallery-like provider for them, and waits on the app's tasks. */
public final class TestSupport {

    /**
     * Serves files as a gallery does: content://test.gallery/<path>, with the MediaStore DATA column.
     * As the media store ("media"), it keeps the paths in media and deletes rows by DATA.
     */
    public static class Gallery extends ContentProvider {
        public static final java.util.Set<String> media = new java.util.HashSet<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return media.remove(args[0]) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private TestSupport() {
    }

    /** Runs the main looper, with the app's background tasks, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Clicks the view and runs what the click posted, as a dialog's buttons do. */
    public static void tap(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture whose left half is left and right half is right, top band top, so turns and flips show. */
    public static Bitmap picture(int width, int height, int left, int right, int top) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        paint.setColor(top);
        canvas.drawRect(0, 0, width, height / 4f, paint);
        return bitmap;
    }

    /** Writes the bitmap as a file the gallery serves, and returns its content Uri. */
    public static Uri toGallery(Bitmap bitmap, String name) throws IOException {
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.parse("content://test.gallery" + file.getAbsolutePath());
    }

    /** Answers the activity's last started pick with this Uri. */
    public static void pick(Activity activity, Uri uri) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertTrue(Intent.ACTION_PICK.equals(request.getAction()));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Extracts the bundled archive with the app's own task, as the home screen's first Start does. */
    public static void extractAssets(Activity activity) {
        AppUtils.appFolder = new File(activity.getFilesDir(), "TextCollageMaker");
        boolean[] done = {false};
        new AssetUnzipTask(activity, "TextCollageMaker.zip",
                activity.getString(R.string.app_pwd), () -> done[0] = true).execute();
        waitFor(() -> done[0]);
    }
}
