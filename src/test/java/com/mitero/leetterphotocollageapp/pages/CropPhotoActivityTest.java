/*
 * Checks the crop screen: how a picked photo reaches it, how the EXIF orientation and the rotate
 * and flip buttons change the bitmap it shows, how it handles a document provider that gives no
 * file path, and what Back does. Photos come from TestSupport helpers that draw a coloured test
 * picture and store it behind a gallery content URI. The colour checks expect a green band along
 * the top, red on the left and blue on the right. The screen takes its photo from the static
 * BaseActivity.imageUri, and the cropped result is read back from the static
 * CropPhotoActivity.sharedBitmap.
 */
package com.mitero.leetterphotocollageapp.pages;

import static com.mitero.leetterphotocollageapp.TestSupport.drag;
import static com.mitero.leetterphotocollageapp.TestSupport.picture;
import static com.mitero.leetterphotocollageapp.TestSupport.tap;
import static com.mitero.leetterphotocollageapp.TestSupport.pick;
import static com.mitero.leetterphotocollageapp.TestSupport.toGallery;
import static com.mitero.leetterphotocollageapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AlertDialog;

import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.TestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CropPhotoActivityTest {

    /**
     * Builds the crop screen with no intent, so the URI reaches it only through
     * BaseActivity.imageUri. That field has to be set before setup() runs the activity's creation.
     */
    private static CropPhotoActivity openCrop(Uri uri) {
        BaseActivity.imageUri = uri;
        return Robolectric.buildActivity(CropPhotoActivity.class).setup().get();
    }

    /** Home's pick opens the crop screen; the dragged window's pixels become the editor's background. */
    @Test
    public void pickedPhotoIsCroppedIntoTheEditorsBackground() throws Exception {
        // Granting ahead of time lets Start skip the permission request, so the next activity
        // started is the pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        home.findViewById(R.id.imgStart).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        pick(home, toGallery(picture(200, 100, Color.RED, Color.BLUE, Color.GREEN), "photo.png"));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());

        // The intent that Home started is replayed into a real crop activity. Before any drag, the
        // shown bitmap is the whole 200 by 100 photo.
        CropPhotoActivity activity = Robolectric.buildActivity(CropPhotoActivity.class, crop).setup().get();
        Bitmap shown = activity.croppedBitmap;
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());

        // The right edge of the window, from the image's right-bottom corner to its middle
        RectF image = new RectF(0, 0, 200, 100);
        // The image matrix maps bitmap coordinates onto the view, so the drag starts on the
        // window's bottom-right corner whatever scaling the view applied. Starting 1 px inside
        // keeps the touch on the image.
        activity.cropImageView.getImageMatrix().mapRect(image);
        drag(activity.cropImageView, image.right - 1, image.bottom - 1, image.centerX() - 1, image.bottom - 1);
        // Moving the right edge from x 200 to the middle leaves a 100 by 100 window over the left
        // half. The size is checked within 1 px because view coordinates map back to pixels with
        // rounding.
        activity.saveButton.performClick();

        Bitmap cropped = CropPhotoActivity.sharedBitmap;
        assertEquals(100, cropped.getWidth(), 1);
        assertEquals(100, cropped.getHeight(), 1);
        // In the left half the top band is green, and the window's right edge at x 99 still lies
        // in red.
        assertEquals(Color.GREEN, cropped.getPixel(50, 5));
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() - 1, 60));
        assertTrue(activity.isFinishing());

        Intent editorIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoTextActivity.class.getName(), editorIntent.getComponent().getClassName());
        PhotoTextActivity editor = Robolectric.buildActivity(PhotoTextActivity.class, editorIntent).setup().get();
        // The editor loads its background asynchronously, so the test polls. The same green top
        // and red right edge then show, only scaled.
        waitFor(() -> editor.backgroundBitmap != null);
        Bitmap background = editor.backgroundBitmap;
        assertEquals(Color.GREEN, background.getPixel(background.getWidth() / 2, 2));
        assertEquals(Color.RED, background.getPixel(background.getWidth() - 2, background.getHeight() / 2));
    }

    /**
     * The EXIF tests use JPEG files, whose lossy compression shifts colours a little, so pixels
     * are compared per channel within 40 instead of exactly.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** EXIF turns or mirrors the photo as it opens; rotate and flip turn and mirror what is shown. */
    @Test
    public void exifOrientationRotateAndFlipChangeTheShownPhoto() throws Exception {
        Uri turned = toGallery(picture(200, 100, Color.RED, Color.BLUE, Color.GREEN), "turned.jpg");
        // The gallery URI's path is a real file path, so ExifInterface can write the orientation
        // tag into the JPEG in place before the crop screen opens it.
        ExifInterface exif = new ExifInterface(new File(turned.getPath()).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        CropPhotoActivity activity = openCrop(turned);
        Bitmap shown = activity.croppedBitmap;
        // Turned clockwise: 100 wide, 200 high, the top band now on the right, red on top
        assertEquals(100, shown.getWidth());
        assertEquals(200, shown.getHeight());
        // x 95 is near the right edge of the 100-wide result, which is where the former top band
        // lands after a clockwise quarter turn.
        assertTrue(near(Color.GREEN, shown.getPixel(95, 100)));
        assertTrue(near(Color.RED, shown.getPixel(20, 20)));

        // Flip mirrors horizontally, so the band moves from x 95 to x 4. Rotate then makes the
        // bitmap 200 wide again.
        activity.flipButton.performClick();
        assertTrue(near(Color.GREEN, activity.croppedBitmap.getPixel(4, 100)));
        activity.rotateButton.performClick();
        assertEquals(200, activity.croppedBitmap.getWidth());
        // flipped then turned: the band on top, red now on the right
        assertTrue(near(Color.GREEN, activity.croppedBitmap.getPixel(100, 5)));
        assertTrue(near(Color.RED, activity.croppedBitmap.getPixel(180, 60)));

        Uri mirrored = toGallery(picture(200, 100, Color.RED, Color.BLUE, Color.GREEN), "mirrored.jpg");
        exif = new ExifInterface(mirrored.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
        exif.saveAttributes();
        // A horizontal mirror tag only swaps left and right: blue now sits on the left and red on
        // the right, and the size stays 200 by 100.
        shown = openCrop(mirrored).croppedBitmap;
        assertTrue(near(Color.BLUE, shown.getPixel(20, 60)));
        assertTrue(near(Color.RED, shown.getPixel(180, 60)));
    }

    /** A document provider's cursor has no DATA column: the gallery's files, without it. */
    public static class Documents extends TestSupport.Gallery {
        /**
         * An empty cursor holding only DISPLAY_NAME makes any file-path lookup come back with no
         * row. Every other call keeps TestSupport.Gallery's behaviour.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        }
    }

    /** A photo picked from a document provider, which gives no file path, opens all the same. */
    @Test
    public void photoFromADocumentProviderOpens() throws Exception {
        Uri photo = toGallery(picture(200, 100, Color.RED, Color.BLUE, Color.GREEN), "document.png");
        // The provider is registered under test.documents and addressed with the gallery file's
        // path, so the path lookup finds nothing.
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        Bitmap shown = openCrop(Uri.parse("content://test.documents" + photo.getPath())).croppedBitmap;
        assertEquals(200, shown.getWidth());
        // The full 200-wide photo with blue on the right must still show.
        assertEquals(Color.BLUE, shown.getPixel(150, 60));
    }

    /** Back asks first: "No" stays, "yes" goes back to the home screen without cropping. */
    @Test
    public void backAsksBeforeLeavingWithoutCrop() throws Exception {
        CropPhotoActivity activity = openCrop(toGallery(picture(200, 100, Color.RED, Color.BLUE, Color.GREEN), "back.png"));
        // The screen's own back button and the system Back must raise the same confirmation. "No"
        // dismisses it and leaves the screen open.
        activity.backButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
