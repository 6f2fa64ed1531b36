/*
 * Helpers for the UI tests: pictures with known colour regions, a content provider posing as a
 * gallery so pick results can be answered with content Uris, synthetic touches, pixel measurements
 * of rendered views, and waits that drive the main looper while background threads finish.
 * toGallery writes into the app's cache and builds a Uri whose path is the file's absolute path,
 * which the provider's query and openFile read back. openEditor chains asset extraction, the
 * static pickedImageUri hand-off and activity setup.
 */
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
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitero.leetterphotocollageapp.extra.AppUtils;
import com.mitero.leetterphotocollageapp.extra.AssetUnzipTask;
import com.mitero.leetterphotocollageapp.pages.PhotoTextActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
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
        /**
         * Static, so it is shared by every provider instance and across tests in the same JVM;
         * tests add paths and delete removes them.
         */
        public static final Set<String> media = new HashSet<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA row holding the Uri's path, whatever the projection or selection, so code
            // reading the file path gets the cache file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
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
            // The first selection argument is taken as the DATA value; 1 only if it was present,
            // so deleting the same path twice gives 1 then 0.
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
        // Up to 500 rounds of idling the looper and sleeping 20 ms, about 10 s; the sleep gives
        // real background threads time to post results that idle then runs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a timeout fails with this message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Clicks the view and runs what the click posted, as a dialog's buttons do. */
    public static void tap(View view) {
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
        // The top band is painted last over both halves: 100x80 gives left columns 0-50, right
        // 50-100, and the top 20 rows in the top colour.
        canvas.drawRect(0, 0, width, height / 4f, paint);
        return bitmap;
    }

    /** Writes the bitmap as a file the gallery serves, and returns its content Uri. */
    public static Uri toGallery(Bitmap bitmap, String name) throws IOException {
        // Registered on every call under the authority the returned Uris use.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the format; JPEG is lossy, so exact colour checks need a .png
            // name.
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.parse("content://test.gallery" + file.getAbsolutePath());
    }

    /** Answers the activity's last started pick with this Uri. */
    public static void pick(Activity activity, Uri uri) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes the recorded start off the queue, so each pick answers one
        // request.
        assertTrue(Intent.ACTION_PICK.equals(request.getAction()));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The list's row at this position, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        // A row not laid out never gets a holder, and the wait then fails after its limit.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view as it draws, in a bitmap of its size. */
    public static Bitmap render(View view) {
        // The view must already be laid out: createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The smallest rectangle holding every pixel of this colour, or null if there is none. */
    public static Rect bounds(Bitmap bitmap, int color) {
        Rect rect = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Exact ARGB match, so anti-aliased edge pixels of a blended shade are left out.
                if (bitmap.getPixel(x, y) == color) {
                    if (rect == null) {
                        rect = new Rect(x, y, x + 1, y + 1);
                    }
                    // Pixels at (2, 3) and (5, 1) give Rect(2, 1, 6, 4), right and bottom
                    // exclusive.
                    rect.union(x, y, x + 1, y + 1);
                }
            }
        }
        return rect;
    }

    /** Sends one touch event of this action at (x, y) to the view; true if it was consumed. */
    public static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger put down at (x, y) and lifted there. */
    public static void tapAt(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) and lifted. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // A single move to the end point, so the view sees the whole offset in one event.
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Opens the editor on this photo, with the bundled archive extracted, once its background shows. */
    public static PhotoTextActivity openEditor(Uri photo) {
        extractAssets(Robolectric.buildActivity(Activity.class).setup().get());
        // Set before building the editor, as the crop screen sets it before starting it.
        PhotoTextActivity.pickedImageUri = photo;
        PhotoTextActivity editor =
                Robolectric.buildActivity(PhotoTextActivity.class).setup().get();
        ImageView background = editor.findViewById(R.id.imgBg);
        // The background arrives asynchronously, so the editor is returned only once it shows.
        waitFor(() -> background.getDrawable() != null);
        return editor;
    }

    /** Extracts the bundled archive with the app's own task, as the home screen's first Start does. */
    public static void extractAssets(Activity activity) {
        AppUtils.appFolder = new File(activity.getFilesDir(), "TextCollageMaker");
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] done = {false};
        new AssetUnzipTask(activity, "TextCollageMaker.zip",
                activity.getString(R.string.app_pwd), () -> done[0] = true).execute();
        waitFor(() -> done[0]);
    }
}
