/*
 * Robolectric tests of the photo preview screen. Before each test a fresh PNG is written to the
 * app's external files folder, and open() starts the screen on that path, with a flag telling
 * whether it came from the editor. One test checks the shown image, the share chooser and the
 * two-step delete against a fake MediaStore provider. The other drives the rating dialog shown on
 * Back, whose counters live in AppUtils' static preferences, so each step depends on the counts
 * the earlier steps left.
 */
package com.mitero.leetterphotocollageapp.pages;

import static com.mitero.leetterphotocollageapp.TestSupport.picture;
import static com.mitero.leetterphotocollageapp.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.TestSupport;
import com.mitero.leetterphotocollageapp.extra.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private File photo;

    @Before
    public void savePhoto() throws Exception {
        // The home screen, which always runs first, sets up the preferences
        new AppUtils(RuntimeEnvironment.getApplication());
        // The file is written anew before each test because the delete test removes it; PNG is
        // lossless, so the exact colours read back later survive.
        photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "PHOTO-1.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture(80, 40, Color.RED, Color.BLUE, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private PreviewActivity open(boolean fromEditor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("path", photo.getPath()).putExtra("isFromEditor", fromEditor);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /** The photo shows; share sends it as a stream; delete asks, then removes file and media row. */
    @Test
    public void showsSharesAndDeletesThePhoto() {
        PreviewActivity activity = open(false);
        // The cast requires the view to hold a BitmapDrawable, and a width of 80 shows the bitmap
        // keeps the file's own size.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        assertEquals(80, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(70, 30));

        activity.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT, and its stream must be the plain
        // file URI of the photo.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Registering the fake gallery under the MediaStore authority routes the screen's
        // MediaStore calls to it; seeding it with the photo's path lets the test see that row go.
        Robolectric.setupContentProvider(TestSupport.Gallery.class, MediaStore.AUTHORITY);
        TestSupport.Gallery.media.add(photo.getAbsolutePath());
        activity.findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling must keep the file; the second click opens a new dialog, so it is fetched
        // again rather than reusing confirm.
        tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(photo.exists());
        activity.findViewById(R.id.imgDelete).performClick();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(photo.exists());
        assertFalse(TestSupport.Gallery.media.contains(photo.getAbsolutePath()));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the screen as if from the editor, presses Back and taps one of the rating dialog's
     * three views; any name but rate or later taps Never. Every choice must close the dialog and
     * finish the screen.
     */
    private PreviewActivity back(String button) {
        PreviewActivity activity = open(true);
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(button.equals("rate") ? R.id.ivRate : button.equals("later") ? R.id.ivLater : R.id.ivNever).performClick();
        assertFalse(rate.isShowing());
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** Back asks for a rating until "never" or the third Rate; from the editor it then opens My Photos. */
    @Test
    public void backAsksForRatingUntilNeverOrThirdRate() {
        PreviewActivity activity = back("later");
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Later still starts My Photos but leaves the rate count at 0, which the loop below counts
        // up from.
        assertEquals(0, AppUtils.getShowRate());

        // Each Rate adds one to the count and only the third sets the never flag; AppUtils keeps
        // both across the separate activities.
        for (int rated = 1; rated <= 3; rated++) {
            activity = back("rate");
            // Robolectric hands back the last started first: My Photos, then the store page
            assertEquals(MyPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
            assertEquals(rated, AppUtils.getShowRate());
            assertEquals(rated == 3, AppUtils.isNeverRate());
        }

        // Clearing the shadow's record makes the null below prove that no dialog opened, rather
        // than finding an older one.
        ShadowDialog.reset();
        activity = open(true);
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Resetting both preferences brings the dialog back, so Never can be checked on its own,
        // without any Rate before it.
        AppUtils.setNeverRate(false);
        AppUtils.setShowRate(0);
        back("never");
        assertTrue(AppUtils.isNeverRate());
    }
}
