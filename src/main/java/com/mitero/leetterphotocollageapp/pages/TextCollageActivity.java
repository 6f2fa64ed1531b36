/*
 * Builds a word collage from a picked photo. onCreate turns the static text into letters, and
 * loadImage decodes imageUri before calling loadFrame. loadFrame shows the letter-shaped frame and
 * mask for letters[index], and Next calls addLetter to capture the masked photo with an outline
 * and shadow. Next then moves index forward, and after the last letter a worker thread joins every
 * capture side by side into collageResult and finishes with RESULT_OK. The fields index,
 * letterBitmaps, totalWidth, maxHeight and outlineBitmap are shared across these steps, and the
 * caller sets text and imageUri before starting.
 */
package com.mitero.leetterphotocollageapp.pages;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.extra.CustomImgFrame;
import com.mitero.leetterphotocollageapp.extra.LetterCoordinates;
import com.mitero.leetterphotocollageapp.extra.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TextCollageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once in onCreate, so it must be set before the activity starts.
     */
    public static String text;
    /**
     * Set by the worker thread just before setResult and finish, for the caller to read.
     */
    public static Bitmap collageResult;
    /**
     * The photo shown through every letter, replaced when a new picture is picked in
     * onActivityResult.
     */
    public static Uri imageUri;

    FrameLayout editorLayout;
    CustomImgFrame maskFrame;
    ImageView nextButton, previousButton, topImage;
    TextView nameText;

    char[] letters;
    Bitmap sourceBitmap;
    /**
     * Position in letters of the letter being edited, read by loadFrame, addLetter and updateText.
     */
    int index = 0;
    /**
     * screenWidth is reduced by 20dp in onCreate and is both the side of the square editor and the
     * scale base for the 720-wide letter assets.
     */
    int screenWidth, screenHeight;
    /**
     * One slot per letter, filled by addLetter at index and overwritten when a letter is captured
     * again.
     */
    ArrayList<Bitmap> letterBitmaps;
    /**
     * Running sum of captured widths: Next adds each capture and Previous subtracts the slot it
     * steps back into.
     */
    int totalWidth = 0;
    int maxHeight = 0;

    /**
     * Loaded for the current letter by loadFrame, then stretched over the bordered capture in
     * addLetter.
     */
    Bitmap outlineBitmap;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // Capture must come before index++, because addLetter reads letters[index] and fills
            // that slot.
            addLetter();
            index++;
            updateText();

            if (index < letters.length) {
                // A space has no frame, so the frame is emptied and Next clicks itself again,
                // capturing a blank for the space. Because trim removes outer spaces, the last
                // letter is never a space and the recursion ends on a letter.
                if (String.valueOf(letters[index]).equals(" ")) {
                    maskFrame.setMask(null);
                    maskFrame.setBitmap(null);
                    nextButton.callOnClick();
                } else {
                    loadFrame();
                }
            } else {
                // Off while the collage is drawn: every letter is captured
                nextButton.setEnabled(false);
                previousButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 16px gap between letters, 30px margin around the collage
                        totalWidth += letterBitmaps.size() * 16;
                        // Example with two captures 200 and 180 wide: totalWidth becomes 380 + 32
                        // = 412, and the bitmap is 472 wide. Letters are drawn at x = 46 and x =
                        // 46 + 216 = 262.
                        Bitmap finalBitmap = Bitmap.createBitmap(totalWidth + 60, maxHeight + 60, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(finalBitmap);
                        float dx = 16 + 30.0F;
                        for (int i = 0; i < letters.length; i++) {
                            canvas.drawBitmap(letterBitmaps.get(i), dx, 30.0F, null);
                            dx += letterBitmaps.get(i).getWidth() + 16;
                        }
                        collageResult = finalBitmap;
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

        } else if (v == previousButton) {
            if (index == 0) {
                Toast.makeText(this, "No more previous", Toast.LENGTH_SHORT).show();
            } else {
                // Stepping back removes the width of the slot being re-entered, since Next adds it
                // again when that letter is recaptured.
                index--;
                totalWidth -= letterBitmaps.get(index).getWidth();
                updateText();

                if (index < letters.length) {
                    // Spaces are skipped backwards in the same way, and index 0 is never a space
                    // after trim, so this recursion also stops.
                    if (String.valueOf(letters[index]).equals(" ")) {
                        maskFrame.setMask(null);
                        maskFrame.setBitmap(null);
                        previousButton.callOnClick();
                    } else {
                        loadFrame();
                    }
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void onClickCall(View v) {

        if (v.getId() == R.id.imgBack) {
            onBackPressed();
        } else if (v.getId() == R.id.imgChangeImage) {
            // Request code 101 is the one onActivityResult handles, which reloads the photo.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_collage);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        editorLayout = findViewById(R.id.flEditor);
        maskFrame = findViewById(R.id.imgMask);
        topImage = findViewById(R.id.imgTop);
        nameText = findViewById(R.id.txtName);
        nextButton = findViewById(R.id.imgNext);
        previousButton = findViewById(R.id.imgPrevious);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        // Next captures the letter on show, so it stays off until loadFrame shows the first one
        nextButton.setEnabled(false);

        // Letters are lowercased because the asset folder names and coordinate keys are looked up
        // by the lowercase character. updateText shows them in upper case. Only a to z have a
        // frame, so other characters, such as digits, are left out.
        letters = text.toLowerCase().replaceAll("[^a-z ]", "").trim().toCharArray();
        updateText();

        // Filled with nulls so that set(index, ...) in addLetter works for any index, as
        // ArrayList.set needs an existing element.
        letterBitmaps = new ArrayList<>();
        for (int i = 0; i < letters.length; i++) {
            letterBitmaps.add(null);
        }

        // Example with density 3.0: 60 px are taken off, leaving margin around the editor.
        screenWidth -= (int) (AppUtils.getDensity(this) * 20.0F);

        editorLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));

        loadImage();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadImage() {
        new AsyncTask<Void, Void, Bitmap>() {

            ProgressDialog progressDialog;

            @Override
            protected Bitmap doInBackground(Void... voids) {

                Bitmap bitmap = null;

                // If imageUri is null or reading throws, bitmap stays null and onPostExecute opens
                // the picker again.
                if (imageUri != null) {
                    try {
                        InputStream in = getContentResolver().openInputStream(imageUri);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();

                        // AppUtils.scaleBitmap gets screenWidth as both bounds, matching the
                        // square editor.
                        bitmap = AppUtils.scaleBitmap(bitmap, screenWidth, screenWidth);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                progressDialog.dismiss();
                if (bitmap != null) {
                    sourceBitmap = bitmap;
                    // The frame shown is for the current index, so a photo changed mid-word keeps
                    // the user's place.
                    loadFrame();
                } else {
                    Toast.makeText(TextCollageActivity.this, "Please select another image", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 101);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(TextCollageActivity.this);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFrame() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog;
            Bitmap bitmap;
            Bitmap thumb;

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    // Each letter has a folder under appFolder/alphabet named by the lowercase
                    // character, holding frame.png, thumb.png and outline.png.
                    bitmap = BitmapFactory.decodeFile(AppUtils.appFolder + "/alphabet/" + letters[index] + "/frame.png");
                    bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, false);

                    thumb = BitmapFactory.decodeFile(AppUtils.appFolder + "/alphabet/" + letters[index] + "/thumb.png");
                    // Thumb and outline are sized for a 720-wide layout. Example: with screenWidth
                    // 1060, a 300-wide thumb becomes 1060 * 300 / 720 = 441 after integer
                    // division.
                    thumb = Bitmap.createScaledBitmap(thumb, screenWidth * thumb.getWidth() / 720, screenWidth * thumb.getHeight() / 720, false);

                    outlineBitmap = BitmapFactory.decodeFile(AppUtils.appFolder + "/alphabet/" + letters[index] + "/outline.png");
                    outlineBitmap = Bitmap.createScaledBitmap(outlineBitmap, screenWidth * outlineBitmap.getWidth() / 720, screenWidth * outlineBitmap.getHeight() / 720, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                new LetterCoordinates();
                // The map for a letter gives x and y in the same 720-wide units as the assets.
                HashMap<String, Integer> coordinates = LetterCoordinates.coordinates.get("" + letters[index]);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(thumb.getWidth(), thumb.getHeight());
                // Example: screenWidth 1060 and x 100 give a left margin of 106000 / 720 = 147.
                layoutParams.leftMargin = screenWidth * coordinates.get("x") / 720;
                layoutParams.topMargin = screenWidth * coordinates.get("y") / 720;

                // The thumb shape masks sourceBitmap, so only the part of the photo inside the
                // letter shows.
                maskFrame.setMask(thumb);
                maskFrame.setBitmap(sourceBitmap);
                maskFrame.setLayoutParams(layoutParams);
                maskFrame.invalidate();

                topImage.setImageBitmap(bitmap);

                // Both buttons are enabled only once the frame is on screen, so Next can't capture
                // a half-loaded letter.
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);

                progressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(TextCollageActivity.this);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);

                // Disabled while assets load, which also stops repeated clicks from starting
                // overlapping loads.
                nextButton.setEnabled(false);
                previousButton.setEnabled(false);
                progressDialog.show();
            }
        }.execute();
    }

    private void updateText() {

        String str = "";

        for (int i = 0; i < letters.length; i++) {
            if (i == index) {
                // The current letter is enlarged, bold and coloured. After the last Next, index
                // equals letters.length and nothing is highlighted.
                str += "<big><b><font color=#EEFF00>" + ("" + letters[i]).toUpperCase() + "</font></b></big>";
            } else {
                str += ("" + letters[i]).toUpperCase();
            }
        }

        nameText.setText(Html.fromHtml(str));
    }

    void addLetter() {
        // Snapshot of maskFrame as drawn, which is the photo seen through the current letter's
        // mask.
        Bitmap bitmap = AppUtils.captureView(maskFrame);

        Bitmap scaledBitmap;

        if (String.valueOf(letters[index]).equals(" ")) {
            // A space becomes a blank capture scaled to bounds of 150 by 335.
            scaledBitmap = AppUtils.scaleBitmap(bitmap, 150, 335);
        } else {
            // Letters keep their own width bound but share the 335 height bound, giving all
            // letters a common height.
            scaledBitmap = AppUtils.scaleBitmap(bitmap, bitmap.getWidth(), 335);

            // The canvas is 6 px larger, leaving a 3 px border on each side. Example: a 200 by 335
            // capture is drawn at (103 - 100, 170 - 167) = (3, 3) on a 206 by 341 canvas.
            Bitmap withBorderPic = Bitmap.createBitmap(scaledBitmap.getWidth() + 6, scaledBitmap.getHeight() + 6, scaledBitmap.getConfig());
            outlineBitmap = Bitmap.createScaledBitmap(outlineBitmap, withBorderPic.getWidth(), withBorderPic.getHeight(), false);

            Canvas canvas = new Canvas(withBorderPic);
            canvas.drawBitmap(scaledBitmap, (canvas.getWidth() / 2 - scaledBitmap.getWidth() / 2), (canvas.getHeight() / 2 - scaledBitmap.getHeight() / 2), null);
            // The outline is drawn twice, which doubles the coverage of its semi-transparent
            // pixels and makes the line stronger.
            canvas.drawBitmap(outlineBitmap, new Matrix(), null);
            canvas.drawBitmap(outlineBitmap, new Matrix(), null);

            // The shadow uses blur radius 2 and offset (1, 4), and the result keeps the size of
            // the bordered picture.
            scaledBitmap = createShadow(withBorderPic, withBorderPic.getHeight(), withBorderPic.getWidth(), getResources().getColor(R.color.c3), 2, 1, 4);
        }

        // Stored at index, so recapturing a letter after Previous replaces its old bitmap.
        letterBitmaps.set(index, scaledBitmap);

        totalWidth += scaledBitmap.getWidth();


        // maxHeight only ever grows, setting the collage height.
        if (scaledBitmap.getHeight() > maxHeight) {
            maxHeight = scaledBitmap.getHeight();
        }
    }

    // Draws src fitted into the given size with a blurred drop shadow offset by (dx, dy)
    public Bitmap createShadow(Bitmap src, int finalHeight, int finalWidth, int color, int size, float dx, float dy) {
        // create a mutable mask bitmap of the final size
        Bitmap mask = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ALPHA_8);

        Matrix scaleToFit = new Matrix();
        RectF srcRect = new RectF(0, 0, src.getWidth(), src.getHeight());
        // The target is shrunk by the offset so the shifted shadow still fits. Example: for 206 by
        // 341 and offset (1, 4), src is centred in 205 by 337 at the smaller ratio.
        RectF dstRect = new RectF(0, 0, finalWidth - dx, finalHeight - dy);
        scaleToFit.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);

        Matrix dropShadow = new Matrix(scaleToFit);
        dropShadow.postTranslate(dx, dy);

        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskCanvas.drawBitmap(src, scaleToFit, paint);

        // SRC_OUT keeps the shifted copy only where the first draw left no alpha, so the mask
        // holds just the part of the shadow the picture won't cover.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        maskCanvas.drawBitmap(src, dropShadow, paint);

        BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setMaskFilter(filter);
        paint.setFilterBitmap(true);

        Bitmap ret = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas retCanvas = new Canvas(ret);
        // An ALPHA_8 bitmap is drawn in the paint's colour, so the blurred mask becomes a shadow
        // in that colour, and src is then drawn on top with the same fit.
        retCanvas.drawBitmap(mask, 0, 0, paint);
        retCanvas.drawBitmap(src, scaleToFit, null);

        // The mask is only an intermediate, so its pixels are released before returning.
        mask.recycle();
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with code 101 replaces the photo. index is untouched, so the
        // current letter's frame reloads.
        if ((resultCode == RESULT_OK) && (requestCode == 101)) {
            imageUri = data.getData();
            loadImage();
        }
    }

}
