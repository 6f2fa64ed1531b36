/*
 * Robolectric tests of the editor's sticker tools: picture stickers added from a list, fancy text
 * built from a style's letter images, and text stickers with their own font and colour. Each test
 * gets its own editor, opened by the constructor on a 100 x 100 white photo, since JUnit makes a
 * new instance per test. Stickers are found on the rendered sticker view by their colour, the
 * expected numbers assume an editor 320 px wide, and assertNear allows 3 px for scaling and edge
 * pixels.
 */
package com.mitero.leetterphotocollageapp.pages;

import static com.mitero.leetterphotocollageapp.TestSupport.bounds;
import static com.mitero.leetterphotocollageapp.TestSupport.drag;
import static com.mitero.leetterphotocollageapp.TestSupport.openEditor;
import static com.mitero.leetterphotocollageapp.TestSupport.picture;
import static com.mitero.leetterphotocollageapp.TestSupport.render;
import static com.mitero.leetterphotocollageapp.TestSupport.row;
import static com.mitero.leetterphotocollageapp.TestSupport.tapAt;
import static com.mitero.leetterphotocollageapp.TestSupport.toGallery;
import static com.mitero.leetterphotocollageapp.TestSupport.touch;
import static com.mitero.leetterphotocollageapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.extra.AppUtils;
import com.mitero.leetterphotocollageapp.sticker.textsticker.TextSticker;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerEditingTest {
    private static final int PURPLE = 0xFF8E24AA; // sticker/bar.png, 128 x 48
    private static final int YELLOW = 0xFFFDD835; // sticker/sun.png
    /**
     * Colour of the delete icon, drawn only on a selected sticker at its left-top corner, so its
     * presence tells whether anything is selected.
     */
    private static final int DELETE_ICON = 0xFFC62828;

    private final PhotoTextActivity editor;

    public StickerEditingTest() throws Exception {
        editor = openEditor(toGallery(picture(100, 100, Color.WHITE, Color.WHITE, Color.WHITE), "white.png"));
    }

    /**
     * Scans paths for the first entry ending in name and returns that row's llSelect; a name that
     * is not listed runs past the list's end and throws, failing the test.
     */
    private View item(RecyclerView list, List<String> paths, String name) {
        int position = 0;
        while (!paths.get(position).endsWith(name)) {
            position++;
        }
        return row(list, position).findViewById(R.id.llSelect);
    }

    private static void assertNear(int expected, int actual) {
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) <= 3);
    }

    /** Listed stickers are added; a touch selects the topmost, a drag moves it, its icons resize, rotate and delete. */
    @Test
    public void stickersAreSelectedMovedResizedRotatedAndDeleted() {
        editor.stickerButton.performClick();
        // Sun is added before bar, so bar is drawn on top and is the one the touch at the centre
        // selects.
        item(editor.stickerRecycler, editor.stickerPaths, "sun.png").performClick();
        item(editor.stickerRecycler, editor.stickerPaths, "bar.png").performClick();
        Rect bar = bounds(render(editor.stickerView), PURPLE);
        // Default size: the longer side half the 320 px editor, centred
        assertNear(160, bar.width());
        // 128 x 48 scaled by 160 / 128 = 1.25 gives 60 px high.
        assertNear(60, bar.height());
        assertNear(160, bar.centerY());
        // Adding a sticker leaves it unselected, so no delete icon is drawn yet.
        assertNull(bounds(render(editor.stickerView), DELETE_ICON));

        // A touch on the stickers selects the topmost and runs the editor's listener (text panel closes)
        editor.addTextLayout.setVisibility(View.VISIBLE);
        assertTrue(touch(editor.stickerView, MotionEvent.ACTION_DOWN, 160, 160));
        assertEquals(View.GONE, editor.addTextLayout.getVisibility());
        Rect icon = bounds(render(editor.stickerView), DELETE_ICON);
        assertTrue(icon.contains(bar.left, bar.top));
        // Moving the finger down 90 px moves only the selected bar: its top drops by 90 while the
        // sun keeps its top at 80.
        touch(editor.stickerView, MotionEvent.ACTION_MOVE, 160, 250);
        touch(editor.stickerView, MotionEvent.ACTION_UP, 160, 250);
        assertNear(bar.top + 90, bounds(render(editor.stickerView), PURPLE).top);
        assertNear(80, bounds(render(editor.stickerView), YELLOW).top);

        // Empty space is left to the background below, which clears the selection
        assertFalse(editor.editorLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertNull(bounds(render(editor.stickerView), DELETE_ICON));

        // Resize from the right-bottom corner (240, 280) away from the centre (160, 250): 1.5 times
        tapAt(editor.stickerView, 160, 250);
        // The corner is the centre (160, 250) plus half of 160 x 60; dragging it to (280, 295)
        // takes its distance from the centre from about 85.4 to 128.2, a scale of 1.5, so the bar
        // becomes 240 x 90.
        drag(editor.stickerView, 240, 280, 280, 295);
        bar = bounds(render(editor.stickerView), PURPLE);
        assertNear(240, bar.width());
        assertNear(90, bar.height());

        // Rotate from the right-top corner (280, 205) a quarter turn around the centre
        drag(editor.stickerView, 280, 205, 205, 370);
        // Relative to the centre the corner goes from (120, -45) to (45, 120), a quarter turn
        // clockwise on screen, so the 240 x 90 bar now stands 90 wide and 240 high.
        bar = bounds(render(editor.stickerView), PURPLE);
        assertNear(90, bar.width());
        assertTrue(bar.height() > 150);

        // The left-top corner has turned to (205, 130): its icon deletes the sticker
        tapAt(editor.stickerView, 205, 130);
        assertNull(bounds(render(editor.stickerView), PURPLE));
        assertTrue(bounds(render(editor.stickerView), YELLOW) != null);
    }

    /** A style and a word render the word from that style's letters, a space as a gap, at its own size; a digit, with no letter, is left out. */
    @Test
    public void fancyTextIsRenderedFromTheChosenStyle() {
        editor.fancyTextButton.performClick();
        item(editor.fancyTextRecycler, editor.stylePaths, "red.png").performClick();
        // Picking a style closes the style panel and opens the word dialog, where an empty word
        // only sets an error and keeps the dialog open.
        assertEquals(View.GONE, editor.fancyTextLayout.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Fancy Text", ((TextView) dialog.findViewById(R.id.txtTitleText)).getText().toString());
        EditText word = dialog.findViewById(R.id.edtText);
        dialog.findViewById(R.id.imgOk).performClick();
        assertEquals("Please enter text", word.getError().toString());
        assertTrue(dialog.isShowing());
        // Typed in lower case, the letters are still measured below from the style's upper-case
        // A.png and B.png.
        word.setText("a b1");
        dialog.findViewById(R.id.imgOk).performClick();
        assertFalse(dialog.isShowing());

        int red = 0xFFD50000;
        // The word may appear only after the click returns, so the test waits until its red first
        // shows.
        waitFor(() -> bounds(render(editor.stickerView), red) != null);
        int a = BitmapFactory.decodeFile(AppUtils.appFolder + "/style/red/A.png").getWidth();
        int b = BitmapFactory.decodeFile(AppUtils.appFolder + "/style/red/B.png").getWidth();
        // Letters 16 px apart after a 46 px margin; the space is 150 px wide
        int wordLeft = (320 - (a + 150 + b + 3 * 16 + 60)) / 2;
        // wordLeft centres the word, drawn at its own width, in the 320 px editor, and gap is
        // where the space begins. So [0, gap) holds a, a 146 px strip from gap + 2 must be blank
        // inside the 150 px space, and b starts at gap + 150 + 16 = gap + 166.
        int gap = wordLeft + 46 + a + 16;
        Bitmap shown = render(editor.stickerView);
        assertTrue(bounds(Bitmap.createBitmap(shown, 0, 0, gap, 320), red) != null);
        assertNull(bounds(Bitmap.createBitmap(shown, gap + 2, 0, 146, 320), red));
        assertTrue(bounds(Bitmap.createBitmap(shown, gap + 166, 0, 320 - gap - 166, 320), red) != null);
        assertNull(bounds(shown, 0xFF2962FF));
    }

    /**
     * Opens the text dialog, checks that Add with nothing typed only sets an error, then adds the
     * text; the editor's current text sticker is taken as the new one.
     */
    private TextSticker addText(String text) {
        editor.textStickerButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.imgAdd).performClick();
        assertEquals("Please enter text", ((EditText) dialog.findViewById(R.id.edtSticker)).getError().toString());
        ((EditText) dialog.findViewById(R.id.edtSticker)).setText(text);
        dialog.findViewById(R.id.imgAdd).performClick();
        assertFalse(dialog.isShowing());
        return editor.currentTextSticker;
    }

    /**
     * Reads the font row's llSelect background colour, which the test compares with colorPrimary
     * to see the selected row; the cast fails if the background is not a ColorDrawable.
     */
    private int fontRowColor(int position) {
        View select = row(editor.fontRecycler, position).findViewById(R.id.llSelect);
        return ((ColorDrawable) select.getBackground()).getColor();
    }

    /** Text stickers keep their own font and colour; a tap restores them, a double tap edits the text. */
    @Test
    public void textStickersKeepTheirFontAndColourAndEditOnDoubleTap() {
        TextSticker hi = addText("Hi");
        // The new sticker is the editor layout's last child, drawn above the rest, and is centred:
        // its leftMargin is half of 320 less its width.
        assertSame(hi, editor.editorLayout.getChildAt(editor.editorLayout.getChildCount() - 1));
        assertEquals("Hi", hi.textView.getText().toString());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hi.getLayoutParams();
        assertEquals((320 - params.width) / 2, params.leftMargin);
        assertEquals(View.VISIBLE, editor.addTextLayout.getVisibility());
        Typeface first = hi.textView.getTypeface();

        row(editor.fontRecycler, 1).findViewById(R.id.llSelect).performClick();
        assertNotSame(first, hi.textView.getTypeface());
        View bar = editor.textColorSlider;
        // A press a quarter along the colour slider gives position 25, kept for this sticker in
        // textAttributeMaps under its view id; a new sticker starts the slider back at 100.
        drag(bar, bar.getWidth() / 4f, 5, bar.getWidth() / 4f, 5);
        int color = hi.textView.getCurrentTextColor();
        assertEquals(Integer.valueOf(25), editor.textAttributeMaps.get(hi.getId()).get("color"));

        editor.textStickerButton.performClick();
        TextSticker yo = addText("Yo");
        assertEquals(100, editor.textColorSlider.getColorBarPosition());
        assertTrue(yo.textView.getCurrentTextColor() != color);

        tapAt(hi, 10, 10);
        // One tap followed by 400 ms of idle time counts as a single tap, which must make hi
        // current again and restore its slider position, colour and font row; the two taps on yo
        // only 100 ms apart count as a double tap instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertSame(hi, editor.currentTextSticker);
        assertEquals(25, editor.textColorSlider.getColorBarPosition());
        assertEquals(color, hi.textView.getCurrentTextColor());
        // The font row's highlight may change after the tap, so the test waits for row 1 to turn
        // colorPrimary.
        waitFor(() -> fontRowColor(1) == editor.getResources().getColor(R.color.colorPrimary));

        tapAt(yo, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tapAt(yo, 10, 10);
        assertSame(yo, editor.currentTextSticker);
        // The double tap opens the text dialog titled Update Text and filled with the sticker's
        // text; Add then changes the text in place.
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Update Text", ((TextView) edit.findViewById(R.id.txtTitleText)).getText().toString());
        EditText text = edit.findViewById(R.id.edtSticker);
        assertEquals("Yo", text.getText().toString());
        text.setText("Yo yo");
        edit.findViewById(R.id.imgAdd).performClick();
        assertEquals("Yo yo", yo.textView.getText().toString());

        int left = ((FrameLayout.LayoutParams) yo.getLayoutParams()).leftMargin;
        drag(yo, 10, 10, 60, 40);
        // A 50 px drag across moves leftMargin by exactly 50, so text stickers move through their
        // layout margins.
        assertEquals(left + 50, ((FrameLayout.LayoutParams) yo.getLayoutParams()).leftMargin);
    }
}
