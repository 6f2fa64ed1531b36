/*
 * Exercises the editor screen, where text, stickers and a background go over a picked photo. Each
 * test gets a fresh editor opened on a 200 by 100 test picture through TestSupport.openEditor.
 * shown() reads the bitmap actually on screen, while backgroundBitmap holds the untouched
 * background that the blur and colour steps start from. The tests cover replacing the photo, the
 * blur bar, the background list and colour bar, saving with Done, and the order in which Back
 * closes panels.
 */
package com.mitero.leetterphotocollageapp.pages;

import static com.mitero.leetterphotocollageapp.TestSupport.drag;
import static com.mitero.leetterphotocollageapp.TestSupport.openEditor;
import static com.mitero.leetterphotocollageapp.TestSupport.picture;
import static com.mitero.leetterphotocollageapp.TestSupport.pick;
import static com.mitero.leetterphotocollageapp.TestSupport.render;
import static com.mitero.leetterphotocollageapp.TestSupport.row;
import static com.mitero.leetterphotocollageapp.TestSupport.tap;
import static com.mitero.leetterphotocollageapp.TestSupport.tapAt;
import static com.mitero.leetterphotocollageapp.TestSupport.toGallery;
import static com.mitero.leetterphotocollageapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.mitero.leetterphotocollageapp.R;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTextActivityTest {

    private final PhotoTextActivity editor;

    /**
     * The editor is built in the constructor, so with one instance per test every test starts from
     * its own freshly opened editor.
     */
    public PhotoTextActivityTest() throws Exception {
        editor = openEditor(toGallery(picture(200, 100, Color.RED, Color.BLUE, Color.GREEN), "photo.png"));
    }

    private Bitmap shown() {
        // Assumes the background view holds a BitmapDrawable; the cast fails if any other drawable
        // is set.
        return ((BitmapDrawable) editor.bgImage.getDrawable()).getBitmap();
    }

    /**
     * A blurred pixel mixes neighbouring colours, so a pixel failing this exact check shows that
     * the blur reached that spot.
     */
    private static boolean pure(int color) {
        return color == Color.RED || color == Color.BLUE || color == Color.GREEN;
    }

    /** The photo opens as a screen-wide blurred background; Change photo resets the bars and loads another. */
    @Test
    public void photoOpensBlurredAndChangePhotoReplacesIt() throws Exception {
        // The 2:1 photo is scaled to 320 wide and keeps its ratio, giving 320 by 160. The blur
        // starts at 5.
        assertEquals(320, editor.backgroundBitmap.getWidth());
        assertEquals(160, editor.backgroundBitmap.getHeight());
        assertEquals(5, editor.blurSeekBar.getProgress());
        // Blurred at 5 on a copy of 300 px: the red-blue seam is mixed, 20 px from it still red
        assertFalse(pure(shown().getPixel(150, 100)));
        // At x 130, 20 px from the seam at 150, a radius of 5 does not reach, so the pixel stays
        // pure red.
        assertEquals(Color.RED, shown().getPixel(130, 100));

        // The bars are changed before the new photo, so the test can see that picking one resets
        // the blur to 5 and the list tag to -1.
        editor.blurSeekBar.setProgress(12);
        editor.bgRecycler.setTag("2");
        editor.changePhotoButton.performClick();
        pick(editor, toGallery(picture(100, 100, Color.YELLOW, Color.YELLOW, Color.YELLOW), "yellow.png"));
        assertEquals(5, editor.blurSeekBar.getProgress());
        assertEquals("-1", editor.bgRecycler.getTag());
        // Once the load finishes, the 100 by 100 yellow picture becomes 320 by 320, both in the
        // background and on screen.
        waitFor(() -> editor.backgroundBitmap.getPixel(10, 10) == Color.YELLOW && shown().getPixel(10, 10) == Color.YELLOW);
        assertEquals(320, editor.backgroundBitmap.getHeight());

        // A file that is no image keeps the background and asks for another
        Bitmap before = editor.backgroundBitmap;
        File text = new File(editor.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), "no image".getBytes());
        editor.changePhotoButton.performClick();
        // A text file behind the gallery URI fails to decode, so the editor must keep the very
        // same background object and show a toast.
        pick(editor, android.net.Uri.parse("content://test.gallery" + text.getAbsolutePath()));
        waitFor(() -> "Please select another image".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(before, editor.backgroundBitmap);
    }

    /** Each blur change blurs the untouched background at that radius; 0 shows it unblurred. */
    @Test
    public void blurBarBlursTheUntouchedBackground() {
        editor.blurButton.performClick();
        assertEquals(View.VISIBLE, editor.blurLayout.getVisibility());
        // At progress 0 the screen shows the background object itself, not a copy.
        editor.blurSeekBar.setProgress(0);
        assertSame(editor.backgroundBitmap, shown());

        // At radius 25 the mixing reaches x 130, which radius 5 left pure red. The shown result is
        // the 300 px wide copy.
        editor.blurSeekBar.setProgress(25);
        waitFor(() -> shown() != editor.backgroundBitmap);
        assertFalse(pure(shown().getPixel(130, 100)));
        assertEquals(300, shown().getWidth());
    }

    /** A listed background shows unblurred and marked; a colour from the bar paints a square and unmarks it. */
    @Test
    public void backgroundListAndColourBarReplaceTheBackground() {
        editor.changeBgButton.performClick();
        assertEquals(View.VISIBLE, editor.bgLayout.getVisibility());
        assertEquals(3, editor.bgRecycler.getAdapter().getItemCount());
        row(editor.bgRecycler, 1).findViewById(R.id.llSelect).performClick();

        // The expected colour is read from the listed file itself, so the test does not depend on
        // what the asset holds.
        int color = BitmapFactory.decodeFile(editor.bgPaths.get(1)).getPixel(0, 0);
        assertEquals("1", editor.bgRecycler.getTag());
        // Choosing a listed background sets the tag to the row index and resets both the blur and
        // the colour bar to 0, so the background shows unblurred.
        assertEquals(0, editor.blurSeekBar.getProgress());
        assertEquals(0, editor.bgColorSlider.getColorBarPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(color, shown().getPixel(200, 200));
        assertSame(editor.backgroundBitmap, shown());
        View border = row(editor.bgRecycler, 1).findViewById(R.id.llBorder);
        // The chosen row's border turns white; the test polls because that change may show up only
        // after the list rebinds.
        waitFor(() -> ((ColorDrawable) border.getBackground()).getColor() == Color.WHITE);

        ColorSeekBar bar = editor.bgColorSlider;
        // The drag starts and ends at the same point, so it acts as a tap in the middle of the bar
        // and picks a colour partway along it.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
        assertEquals("-1", editor.bgRecycler.getTag());
        // A picked colour replaces the background with a 320 by 320 square of one colour, so
        // opposite corners match. The tag -1 means no listed row is marked.
        assertEquals(320, editor.backgroundBitmap.getWidth());
        assertEquals(320, editor.backgroundBitmap.getHeight());
        int painted = editor.backgroundBitmap.getPixel(0, 0);
        assertNotEquals(color, painted);
        assertEquals(painted, editor.backgroundBitmap.getPixel(319, 319));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(painted, shown().getPixel(100, 100));
    }

    /** Done saves the editor as a PNG without selection marks, tells the media scanner and opens the preview. */
    @Test
    public void doneSavesTheEditorAndOpensPreview() {
        // Adding a sticker and tapping it at 160,160 selects it, so the render taken next includes
        // the selection frame.
        editor.stickerButton.performClick();
        row(editor.stickerRecycler, 0).findViewById(R.id.llSelect).performClick();
        tapAt(editor.stickerView, 160, 160);
        Bitmap selected = render(editor.editorLayout);

        editor.findViewById(R.id.imgDone).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The default passed here is false, so the editor must explicitly mark the preview as
        // coming from it.
        assertTrue(preview.getBooleanExtra("isFromEditor", false));
        File saved = new File(preview.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)),
                saved.getParentFile());
        // The name is PHOTO- followed by digits, and the file goes into the same app-named folder
        // that My Photos lists.
        assertTrue(saved.getName().matches("PHOTO-\\d+\\.png"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertTrue(editor.isFinishing());

        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, image.getWidth());
        assertEquals(Color.RED, image.getPixel(20, 100));
        // Same picture as on screen, but without the frame line the selection drew
        int differing = 0;
        for (int x = 0; x < 320; x++) {
            differing += image.getPixel(x, 160) != selected.getPixel(x, 160) ? 1 : 0;
        }
        // Along row 160, which crosses the sticker, only the few pixels of the frame line may
        // differ: at least one and fewer than 20.
        assertTrue(differing > 0 && differing < 20);
    }

    /** A save that cannot write says "Try again" and stays. */
    @Test
    public void doneThatCannotWriteSaysTryAgain() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        // A plain file sits where the save folder should be, so the folder cannot be created or
        // written into and the save fails.
        assertTrue(folder.createNewFile());
        editor.findViewById(R.id.imgDone).performClick();
        waitFor(() -> "Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
    }

    /** Back closes an open panel, then the text panel, and only then asks before discarding. */
    @Test
    public void backClosesPanelsThenAsksBeforeDiscarding() {
        // Clears dialogs recorded earlier, so the null check below sees only dialogs raised by
        // these Back presses.
        ShadowDialog.reset();
        editor.fancyTextButton.performClick();
        assertEquals(View.VISIBLE, editor.fancyTextLayout.getVisibility());
        editor.onBackPressed();
        assertEquals(View.GONE, editor.fancyTextLayout.getVisibility());
        // addTextLayout is shown directly so the second step of Back handling can be tested.
        editor.addTextLayout.setVisibility(View.VISIBLE);
        editor.onBackPressed();
        assertEquals(View.GONE, editor.addTextLayout.getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());

        editor.onBackPressed();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the positive button keeps editing, and the negative one discards the work
        // and finishes.
        tap(discard.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(editor.isFinishing());
    }
}
