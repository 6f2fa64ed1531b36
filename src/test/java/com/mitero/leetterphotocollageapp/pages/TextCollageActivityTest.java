/*
 * Robolectric tests of the letter collage screen, which takes a word and a photo, shows the photo
 * inside one letter frame at a time with Next and Previous, and on the last Next builds one
 * collage bitmap and returns to the editor. The word, the photo URI and the result pass through
 * static fields of TextCollageActivity, so the tests set them before building the screen and read
 * the result from there. Frame positions are checked against coordinates scaled from 720 px down
 * to the 300 px editor.
 */
package com.mitero.leetterphotocollageapp.pages;

import static com.mitero.leetterphotocollageapp.TestSupport.bounds;
import static com.mitero.leetterphotocollageapp.TestSupport.openEditor;
import static com.mitero.leetterphotocollageapp.TestSupport.picture;
import static com.mitero.leetterphotocollageapp.TestSupport.pick;
import static com.mitero.leetterphotocollageapp.TestSupport.render;
import static com.mitero.leetterphotocollageapp.TestSupport.toGallery;
import static com.mitero.leetterphotocollageapp.TestSupport.tapAt;
import static com.mitero.leetterphotocollageapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mitero.leetterphotocollageapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextCollageActivityTest {

    /** The letters' place on the 300 px collage editor: LetterCoordinates scaled from 720 px. */
    private static void assertPlaced(TextCollageActivity collage, int x, int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) collage.maskFrame.getLayoutParams();
        // Integer division rounds down: x = 107 gives 300 * 107 / 720 = 44 px, and the width 720 -
        // 214 = 506 gives 210 px.
        assertEquals(300 * x / 720, params.leftMargin);
        assertEquals(300 * y / 720, params.topMargin);
        // thumb.png is 720 - 2x by 720 - 2y
        assertEquals(300 * (720 - 2 * x) / 720, params.width);
    }

    private static void next(TextCollageActivity collage, int x, int y) {
        collage.nextButton.performClick();
        // Next may be off while the next letter loads, so the helper waits for both the new left
        // margin and Next on again before the test goes on.
        waitFor(() -> ((FrameLayout.LayoutParams) collage.maskFrame.getLayoutParams()).leftMargin == 300 * x / 720);
        waitFor(() -> collage.nextButton.isEnabled());
    }

    /** A finger's tap, which a button that is off ignores. */
    private static void tapByTouch(View button) {
        // performClick runs the listener even on a disabled view, so the tap goes in as touch
        // events, and the looper is idled to let them be handled.
        tapAt(button, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A typed word and a photo make one photo letter each, laid side by side into a sticker on the editor. */
    @Test
    public void wordAndPhotoBecomeALetterCollageSticker() throws Exception {
        PhotoTextActivity editor = openEditor(toGallery(picture(100, 100, Color.WHITE, Color.WHITE, Color.WHITE), "white.png"));
        editor.textCollageButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText word = dialog.findViewById(R.id.edtText);
        dialog.findViewById(R.id.imgOk).performClick();
        assertEquals("Please enter text", word.getError().toString());
        // A word of only a digit and spaces has no letters, so OK keeps the dialog open.
        word.setText(" 1 ");
        dialog.findViewById(R.id.imgOk).performClick();
        assertTrue(dialog.isShowing());
        // The digit has no letter frame: the collage leaves it out
        word.setText(" ab1 c ");
        dialog.findViewById(R.id.imgOk).performClick();
        assertFalse(dialog.isShowing());
        // The stored word is trimmed and upper-cased, keeping the digit and the inner space.
        assertEquals("AB1 C", TextCollageActivity.text);
        assertEquals("Select photo", ShadowToast.getTextOfLatestToast());
        pick(editor, toGallery(picture(300, 300, Color.RED, Color.BLUE, Color.GREEN), "photo.png"));
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        // The editor starts the collage screen for a result with request code 103, and the test
        // builds the screen from that same intent.
        assertEquals(103, open.requestCode);

        TextCollageActivity collage = Robolectric.buildActivity(TextCollageActivity.class, open.intent).setup().get();
        waitFor(() -> collage.maskFrame.getImageBitmap() != null && collage.nextButton.isEnabled());
        assertPlaced(collage, 107, 101);
        Bitmap letter = render(collage.maskFrame);
        assertTrue(bounds(letter, Color.RED) != null && bounds(letter, Color.BLUE) != null);

        collage.previousButton.performClick();
        assertEquals("No more previous", ShadowToast.getTextOfLatestToast());
        // Previous on the first letter only toasts; Next then lands on b at (143, 99).
        next(collage, 143, 99);
        // The space is skipped: Next lands on c, Previous back on b
        next(collage, 132, 92);
        // From b at index 1, one Next reaches c at 3: one position between them is passed over,
        // though the word holds both a digit and a space there.
        assertEquals(3, collage.index);
        collage.previousButton.performClick();
        waitFor(() -> collage.index == 1 && collage.nextButton.isEnabled());
        assertPlaced(collage, 143, 99);
        next(collage, 132, 92);

        collage.nextButton.performClick();
        // A second tap while the collage is drawn finds Next off
        tapByTouch(collage.nextButton);
        // With Next off, the second tap is ignored, and the screen finishes with RESULT_OK once
        // the collage is built.
        waitFor(() -> collage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(collage).getResultCode());
        Bitmap result = TextCollageActivity.collageResult;
        int lettersWidth = 0;
        for (Bitmap each : collage.letterBitmaps) {
            lettersWidth += each.getWidth();
        }
        assertEquals(lettersWidth + 4 * 16 + 60, result.getWidth());
        // a at x = 46, the space after b a blank gap
        assertEquals(Color.RED, result.getPixel(46 + 40, 150));
        // space is the x where the blank after b starts: the 46 px margin, a, a spacing, b and
        // another spacing; a 140 px strip from 4 px in must hold no red.
        int space = 46 + collage.letterBitmaps.get(0).getWidth() + 16 + collage.letterBitmaps.get(1).getWidth() + 16;
        assertNull(bounds(Bitmap.createBitmap(result, space + 4, 0, 140, result.getHeight()), Color.RED));

        // The result carries no data, so the sticker that appears must come from the bitmap left
        // in collageResult.
        shadowOf(editor).receiveResult(open.intent, Activity.RESULT_OK, null);
        Bitmap stickers = render(editor.stickerView);
        assertTrue(bounds(stickers, Color.RED) != null || bounds(stickers, Color.BLUE) != null);
    }

    /** A photo that fails to load and a cancelled pick leave Next off, as no letter shows. */
    @Test
    public void nextStaysOffWhileNoLetterShows() {
        // With a null photo URI the load fails: the screen toasts and starts another activity,
        // which the test cancels, so no letter is shown.
        TextCollageActivity.text = "A";
        TextCollageActivity.imageUri = null;
        TextCollageActivity collage = Robolectric.buildActivity(TextCollageActivity.class).setup().get();
        waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
        assertEquals("Please select another image", ShadowToast.getTextOfLatestToast());
        shadowOf(collage).receiveResult(shadowOf(collage).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        tapByTouch(collage.nextButton);
        // Index 0 shows the touch on Next did nothing.
        assertEquals(0, collage.index);
    }

    /** Change image picks another photo for the letters. */
    @Test
    public void changeImagePutsAnotherPhotoInTheLetters() throws Exception {
        openEditor(toGallery(picture(100, 100, Color.WHITE, Color.WHITE, Color.WHITE), "white.png"));
        TextCollageActivity.text = "A";
        // The statics are set directly here, skipping the word dialog the editor would run.
        TextCollageActivity.imageUri = toGallery(picture(300, 300, Color.RED, Color.BLUE, Color.GREEN), "photo.png");
        TextCollageActivity collage = Robolectric.buildActivity(TextCollageActivity.class).setup().get();
        waitFor(() -> collage.maskFrame.getImageBitmap() != null);

        collage.findViewById(R.id.imgChangeImage).performClick();
        pick(collage, toGallery(picture(300, 300, Color.YELLOW, Color.YELLOW, Color.YELLOW), "yellow.png"));
        // The test waits until the frame's own bitmap has switched to the yellow photo, then
        // checks that the rendered letter shows it.
        waitFor(() -> collage.maskFrame.getImageBitmap().getPixel(10, 10) == Color.YELLOW);
        assertEquals(Color.YELLOW, render(collage.maskFrame).getPixel(60, 60));
    }
}
