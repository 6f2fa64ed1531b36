/*
 * Builds a square photo editor: a picked image becomes the background, which can be blurred or
 * replaced by a bundled image or a solid color, and the user layers image stickers, letter-image
 * "fancy text" stickers, editable text stickers and text-collage results on top. onCreate wires
 * the views and listeners, then loads the background image in the background and fills the
 * background, style, font and sticker lists from folders under AppUtils.appFolder. The toolbar
 * buttons toggle bottom panels, and onBackPressed closes whichever panel is open. Listeners
 * coordinate through view tags ("0"/"1" reset flags and a selected position string) and through
 * textAttributeMaps, which holds one font and color record per text sticker. Pressing done
 * captures the editor, saves it as a PNG and opens a preview.
 */
package com.mitero.leetterphotocollageapp.pages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.extra.AppUtils;
import com.mitero.leetterphotocollageapp.extra.BlurBuilder;
import com.mitero.leetterphotocollageapp.sticker.DeleteIconEvent;
import com.mitero.leetterphotocollageapp.sticker.DrawableSticker;
import com.mitero.leetterphotocollageapp.sticker.ResizeIconEvent;
import com.mitero.leetterphotocollageapp.sticker.Sticker;
import com.mitero.leetterphotocollageapp.sticker.StickerIcon;
import com.mitero.leetterphotocollageapp.sticker.StickerTouchListener;
import com.mitero.leetterphotocollageapp.sticker.StickerView;
import com.mitero.leetterphotocollageapp.sticker.textsticker.TextSticker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the click listener for the seven toolbar buttons, so onClick tells them apart by
 * comparing the clicked view with each button field.
 */
public class PhotoTextActivity extends AppCompatActivity implements View.OnClickListener
{
    FrameLayout editorLayout;
    StickerView stickerView;
    ImageView bgImage;
    /**
     * Static, so another screen can set the photo before this one starts; onActivityResult also
     * replaces it for request 101, and loadBackgroundImage reads it on a worker thread.
     */
    public static Uri pickedImageUri;
    HorizontalScrollView scrollView;
    LinearLayout bgLayout;
    LinearLayout fancyTextLayout;
    LinearLayout blurLayout;
    LinearLayout stickerLayout;
    LinearLayout addTextLayout;
    /**
     * Side length in pixels of the square editor, of generated color backgrounds and of the scaled
     * photo, so all three line up.
     */
    int screenWidth;

    ArrayList<String> stylePaths;
    /**
     * One map per text sticker, with the list index equal to the sticker's id: "font" is an index
     * into fontPaths and "color" is a color bar position. Entries are only appended, so an id
     * stays valid for the sticker's lifetime.
     */
    ArrayList<HashMap<String, Integer>> textAttributeMaps;
    ArrayList<String> stickerPaths;
    ArrayList<String> fontPaths;

    RecyclerView bgRecycler;
    RecyclerView fancyTextRecycler;
    RecyclerView stickerRecycler;
    RecyclerView fontRecycler;

    ColorSeekBar bgColorSlider;
    ColorSeekBar textColorSlider;

    BgAdapter bgAdapter;

    SeekBar blurSeekBar;
    ImageView changePhotoButton;
    ImageView changeBgButton;
    ImageView textCollageButton;
    ImageView fancyTextButton;
    ImageView blurButton;
    ImageView stickerButton;
    ImageView textStickerButton;

    FontAdapter fontAdapter;

    /**
     * Full file paths of the bundled backgrounds, in the order the folder listing returned them;
     * the adapter's positions index into this list.
     */
    ArrayList<String> bgPaths;

    /**
     * Unblurred source of the current background. Each blur is computed from this bitmap, so
     * moving the slider back and forth never stacks blur on blur.
     */
    Bitmap backgroundBitmap;
    /**
     * Blur radius applied to a newly picked photo, on the 0 to 25 scale set in onCreate.
     */
    int defaultBlurProgress = 5;

    /**
     * Delete, resize and rotate handles, handed to the sticker view again after each sticker is
     * added or selected.
     */
    List<StickerIcon> stickerIcons;

    /**
     * Text sticker that the font list, color slider and edit dialog act on; it is replaced when a
     * text sticker is created or selected.
     */
    TextSticker currentTextSticker;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_text);

        // Initializes the ads SDK before the interstitial below is created and loaded.
        MobileAds.initialize(this, getString(R.string.app_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Requests a new ad each time one is closed, so a later save has a loaded ad ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // widthPixels is the display width in pixels, for example 1080, which makes the editor
        // 1080 by 1080.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        editorLayout = findViewById(R.id.flEditor);
        stickerView = findViewById(R.id.stickerView);
        bgImage = findViewById(R.id.imgBg);
        scrollView = findViewById(R.id.scroll);

        changePhotoButton = findViewById(R.id.imgChangePhoto);
        changeBgButton = findViewById(R.id.imgChangeBg);
        textCollageButton = findViewById(R.id.imgTextCollage);
        fancyTextButton = findViewById(R.id.imgFancyText);
        blurButton = findViewById(R.id.imgBlur);
        stickerButton = findViewById(R.id.imgSticker);
        textStickerButton = findViewById(R.id.imgTextSticker);

        bgLayout = findViewById(R.id.llBg);
        bgRecycler = findViewById(R.id.rvBg);
        bgColorSlider = findViewById(R.id.colorSliderBg);

        fancyTextLayout = findViewById(R.id.llFancyText);
        fancyTextRecycler = findViewById(R.id.rvFancyText);

        blurLayout = findViewById(R.id.llBlur);
        blurSeekBar = findViewById(R.id.sbBlur);

        stickerLayout = findViewById(R.id.llSticker);
        stickerRecycler = findViewById(R.id.rvSticker);

        addTextLayout = findViewById(R.id.llAddText);

        textColorSlider = findViewById(R.id.csTxtColor);
        fontRecycler = findViewById(R.id.rvTextFont);

        changePhotoButton.setOnClickListener(this);
        changeBgButton.setOnClickListener(this);
        textCollageButton.setOnClickListener(this);
        fancyTextButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textStickerButton.setOnClickListener(this);

        // Progress is passed straight through as the blur radius, so the usable range is 0 to 25,
        // and 0 means no blur.
        blurSeekBar.setMax(25);
        blurSeekBar.setProgress(defaultBlurProgress);
        blurSeekBar.setOnSeekBarChangeListener(createBlurSeekBarListener());

        bgColorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                // Tag "0" marks a reset done from code; skip it once
                if(bgColorSlider.getTag().toString().equals("0")){
                    bgColorSlider.setTag("1");
                    return;
                }

                // A flat square of the chosen color becomes the new source bitmap, for example
                // 1080 by 1080 pixels at four bytes each, about 4.4 MB.
                Bitmap bitmap =
                        Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(color);
                backgroundBitmap = bitmap;

                // Moving to a color resets the blur slider, and tag "-1" matches no thumbnail
                // position, so every background thumbnail loses its white border on the rebind.
                blurSeekBar.setProgress(defaultBlurProgress);
                bgRecycler.setTag("-1");
                bgRecycler.scrollToPosition(0);
                bgAdapter.notifyDataSetChanged();
                bgImage.setImageBitmap(backgroundBitmap);
            }
        });

        textColorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                // The map is found by the sticker's id, which is its index in textAttributeMaps,
                // and it is written back under the same index.
                HashMap<String, Integer> attributes = textAttributeMaps.get(currentTextSticker.getId());
                currentTextSticker.setColorText(color);
                // Stores the bar position, not the color int. It is later handed back to
                // setColorBarPosition when this sticker is selected again, and the color itself is
                // only kept by the sticker.
                attributes.put("color", colorBarPosition);
                textAttributeMaps.set(currentTextSticker.getId(), attributes);
            }
        });

        // Makes the editor frame a square as wide as the screen, which matches the size of the
        // scaled photo and of the color backgrounds.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(screenWidth, screenWidth);
        editorLayout.setLayoutParams(params);

        // The load runs asynchronously and its result is delivered on the main thread after
        // onCreate returns, so the list setup below always completes first and the slider's
        // progress is already set when the blur is applied.
        loadBackgroundImage();
        loadBgAndStyleLists();
        loadFontAndStickerLists();
    }

    /**
     * Blurs the source bitmap into the background view as the slider moves, but only while the
     * slider's tag is "1", so changes made from code under tag "0" leave the displayed image
     * alone.
     */
    private SeekBar.OnSeekBarChangeListener createBlurSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == blurSeekBar &&
                        backgroundBitmap != null &&
                        blurSeekBar.getTag().toString().equals("1")) {
                    if (progress == 0) {
                        // Radius 0 skips blurring and shows the source bitmap unchanged.
                        bgImage.setImageBitmap(backgroundBitmap);
                    } else {
                        BlurBuilder blurBuilder = BlurBuilder.create(PhotoTextActivity.this);
                        // Uses the same builder settings as the initial photo load, with the
                        // slider's current progress as the radius.
                        blurBuilder.setMaxSize(300.0F);
                        blurBuilder.setRadius(blurSeekBar.getProgress());
                        blurBuilder.blurInto(backgroundBitmap, bgImage);
                    }
                }

                // Tag "0" marks a reset done from code; blurring resumes afterwards
                if(blurSeekBar.getTag().toString().equals("0")){
                    blurSeekBar.setTag("1");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Loads the photo named by pickedImageUri off the main thread, scales it to the square editor
     * size, stores it as the source bitmap and shows it blurred at the slider's current radius. A
     * non-cancelable progress dialog blocks the screen until the result arrives.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadBackgroundImage() {
        new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(PhotoTextActivity.this);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = null;
                // With no picked photo the task returns null, which leads to the "select another
                // image" toast.
                if (pickedImageUri != null) {
                    try {
                        InputStream in = getContentResolver().openInputStream(pickedImageUri);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // Passes screenWidth for both sides, so the result fits the square editor.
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
                // The dialog is dismissed before the result is checked, so it closes on both
                // success and failure.
                progressDialog.dismiss();
                if (bitmap !=null) {
                    backgroundBitmap = bitmap;
                    BlurBuilder blurBuilder = BlurBuilder.create(PhotoTextActivity.this);
                    blurBuilder.setMaxSize(300.0F);
                    blurBuilder.setRadius(blurSeekBar.getProgress());
                    blurBuilder.blurInto(backgroundBitmap, bgImage);
                } else {
                    Toast.makeText(PhotoTextActivity.this,
                            "Please select another image", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Shows a dialog for new text; on Add it creates a text sticker with the first font, adds it
     * to the editor, records its attributes and opens the text panel.
     */
    private void showAddTextDialog() {
        final Dialog dialog = new Dialog(PhotoTextActivity.this);
        dialog.setContentView(R.layout.popup_add_text);

        TextView titleText = dialog.findViewById(R.id.txtTitleText);
        ImageView closeButton = dialog.findViewById(R.id.imgCloseTextSticker);
        final EditText textInput = dialog.findViewById(R.id.edtSticker);
        final ImageView addButton = dialog.findViewById(R.id.imgAdd);

        titleText.setText("Add Text");
        addButton.setImageResource(R.drawable.img_add);

        // The same layout is reused for every dialog, so the input is cleared and any earlier
        // error removed before showing it.
        textInput.setError(null);
        textInput.setText("");
        textInput.requestFocus();

        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(
                textInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only hides the keyboard; both buttons fall through to the dismiss at the
                // end, except when Add is pressed with empty text, which returns early and keeps
                // the dialog open.
                if (v.getId() == R.id.imgCloseTextSticker) {
                    View view = getCurrentFocus();

                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else if (v.getId() == R.id.imgAdd) {
                    if (TextUtils.isEmpty(textInput.getText())) {
                        textInput.setError("Please enter text");
                        textInput.requestFocus();
                        return;
                    } else {
                        // The new sticker gets the next free id, which equals the list size before
                        // the add below: with two text stickers already made, the new one is 2 and
                        // its map lands at index 2.
                        currentTextSticker = new TextSticker(PhotoTextActivity.this, createTextStickerListener());
                        currentTextSticker.setstring(textInput.getText().toString());
                        // Every new text starts in the first font file, so at least one font must
                        // have been listed from the font folder.
                        currentTextSticker.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                        currentTextSticker.setId(textAttributeMaps.size());

                        editorLayout.addView(currentTextSticker);

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentTextSticker.getLayoutParams();
                        // Centers the sticker horizontally: with screenWidth 1080 and a width of
                        // 600, leftMargin is (1080 - 600) / 2 = 240.
                        layoutParams.leftMargin = (screenWidth - layoutParams.width) / 2;

                        HashMap<String, Integer> attributes = new HashMap<>();
                        // A new sticker starts with font index 0 and color bar position 0.
                        attributes.put("font", 0);
                        attributes.put("color", 0);

                        // The map is appended before the color slider is moved, so a color
                        // callback caused by that move finds this sticker's entry at its id.
                        textAttributeMaps.add(attributes);
                        textColorSlider.setColorBarPosition(100);
                        // Rebinding the font list highlights font 0 for the new sticker, and
                        // scrolling brings that item into view.
                        fontAdapter.notifyDataSetChanged();
                        fontRecycler.scrollToPosition(0);

                        addTextLayout.setVisibility(View.VISIBLE);

                        textStickerButton.setImageResource(R.drawable.img_textstickers_press);

                        View view = getCurrentFocus();

                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }

                dialog.dismiss();
            }
        };
        
        closeButton.setOnClickListener(onClickListener);
        addButton.setOnClickListener(onClickListener);

        dialog.show();
    }

    /**
     * Reuses the add-text layout to change the current text sticker's string, prefilled with its
     * text and with the cursor at the end.
     */
    private void showEditTextDialog() {
        final Dialog dialog = new Dialog(PhotoTextActivity.this);
        dialog.setContentView(R.layout.popup_add_text);

        TextView titleText = dialog.findViewById(R.id.txtTitleText);
        ImageView closeButton = dialog.findViewById(R.id.imgCloseTextSticker);
        final EditText textInput = dialog.findViewById(R.id.edtSticker);
        final ImageView addButton = dialog.findViewById(R.id.imgAdd);

        titleText.setText("Update Text");
        addButton.setImageResource(R.drawable.img_update);

        textInput.setError(null);
        textInput.setText(currentTextSticker.textView.getText().toString());
        // Places the cursor after the last character so typing continues the existing text.
        textInput.setSelection(currentTextSticker.textView.getText().toString().length());
        textInput.requestFocus();

        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(
                textInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.imgCloseTextSticker) {
                    View view = getCurrentFocus();

                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else if (v.getId() == R.id.imgAdd) {
                    // Empty text keeps the dialog open with an error, as in the add dialog.
                    if (TextUtils.isEmpty(textInput.getText())) {
                        textInput.setError("Please enter text");
                        textInput.requestFocus();
                        return;
                    } else {
                        // Only the string changes; the sticker's font, color and attribute map
                        // stay as they were.
                        currentTextSticker.setstring(textInput.getText().toString());
                        textInput.setText("");

                        View view = getCurrentFocus();

                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }

                dialog.dismiss();
            }
        };

        closeButton.setOnClickListener(onClickListener);
        addButton.setOnClickListener(onClickListener);

        dialog.show();
    }

    // Editor methods

    @Override
    public void onBackPressed() {
        // Closes at most one panel per call, checked in the order background, fancy text, blur,
        // sticker, text. Toolbar code calls this to close whichever panel is open before opening
        // another; with no panel open it asks before leaving.
        if (bgLayout.getVisibility() == View.VISIBLE) {
            changeBgButton.setImageResource(R.drawable.img_change_bg_normal);
            bgLayout.setVisibility(View.GONE);
        } else if (fancyTextLayout.getVisibility() == View.VISIBLE) {
            fancyTextButton.setImageResource(R.drawable.img_fancytext_normal);
            fancyTextLayout.setVisibility(View.GONE);
        } else if (blurLayout.getVisibility() == View.VISIBLE) {
            blurButton.setImageResource(R.drawable.img_blur_normal);
            blurLayout.setVisibility(View.GONE);
        } else if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerButton.setImageResource(R.drawable.img_stickers_normal);
            stickerLayout.setVisibility(View.GONE);
        } else if (addTextLayout.getVisibility() == View.VISIBLE) {
            hideTextEditing();
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PhotoTextActivity.this);
            alertBuilder.setMessage("Are you sure to discard changes?");
            // "Yes" sits on the negative button and finishes the screen, while "No" on the
            // positive button only closes the dialog.
            alertBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertBuilder.setPositiveButton("No", null);
            alertBuilder.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each toolbar tap first clears the sticker selection.
        stickerView.clearSelection();

        // Every button except the text-sticker one also deselects text stickers and hides the text
        // panel.
        if (v != textStickerButton) {
            hideTextEditing();
        }

        if (v == changePhotoButton) {
            // Any open panel is closed before the gallery opens; the pick comes back through
            // onActivityResult with request code 101.
            if (bgLayout.getVisibility() == View.VISIBLE ||
                    fancyTextLayout.getVisibility() == View.VISIBLE ||
                    blurLayout.getVisibility() == View.VISIBLE ||
                    stickerLayout.getVisibility() == View.VISIBLE ||
                    addTextLayout.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }

            Intent intentPick = new Intent(Intent.ACTION_PICK);
            intentPick.setType("image/*");
            startActivityForResult(intentPick, 101);
        } else if (v == changeBgButton) {
            // Panels toggle the same way: another open panel is closed first, then this panel
            // opens if hidden or closes through onBackPressed if already shown. Because each
            // opening path closes the previous panel, one onBackPressed call is enough.
            if (fancyTextLayout.getVisibility() == View.VISIBLE ||
                    blurLayout.getVisibility() == View.VISIBLE ||
                    stickerLayout.getVisibility() == View.VISIBLE ||
                    addTextLayout.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }

            if (bgLayout.getVisibility() != View.VISIBLE) {
                changeBgButton.setImageResource(R.drawable.img_change_bg_press);
                bgLayout.setVisibility(View.VISIBLE);
            } else {
                onBackPressed();
            }
        } else if (v == textCollageButton) {
            if (bgLayout.getVisibility() == View.VISIBLE ||
                    fancyTextLayout.getVisibility() == View.VISIBLE ||
                    blurLayout.getVisibility() == View.VISIBLE ||
                    stickerLayout.getVisibility() == View.VISIBLE ||
                    addTextLayout.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }

            // The collage dialog cannot be dismissed by tapping outside, only by its close or OK
            // buttons.
            final Dialog dialog = new Dialog(PhotoTextActivity.this);
            dialog.setContentView(R.layout.popup_add_text_collage);
            dialog.setCancelable(false);

            ImageView closeButton = dialog.findViewById(R.id.imgClose);
            final EditText textInput = dialog.findViewById(R.id.edtText);
            final ImageView okButton = dialog.findViewById(R.id.imgOk);
            textInput.requestFocus();

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == okButton) {
                        // The collage is made of the letters a to z alone, so it needs one
                        if (TextUtils.isEmpty(textInput.getText().toString().replaceAll("[^a-zA-Z]", ""))) {
                            textInput.setError("Please enter text");
                            textInput.requestFocus();
                            return;
                        } else {
                            dialog.dismiss();
                            // Hands the upper-case, trimmed text to the collage screen through a
                            // static field, then asks for a photo; request 102 leads to the
                            // collage screen and request 103 returns its result as a sticker.
                            TextCollageActivity.text = textInput.getText().toString().toUpperCase().trim();
                            Toast.makeText(PhotoTextActivity.this, "Select photo", Toast.LENGTH_SHORT).show();
                            Intent intentPick = new Intent(Intent.ACTION_PICK);
                            intentPick.setType("image/*");
                            startActivityForResult(intentPick, 102);
                        }
                    }
                        else if(v == closeButton)
                    {
                        dialog.dismiss();
                    }
                }
            };

            closeButton.setOnClickListener(onClickListener);
            okButton.setOnClickListener(onClickListener);

            dialog.show();
        } else if (v == fancyTextButton) {
            if (bgLayout.getVisibility() == View.VISIBLE ||
                    blurLayout.getVisibility() == View.VISIBLE ||
                    stickerLayout.getVisibility() == View.VISIBLE ||
                    addTextLayout.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }

            if (fancyTextLayout.getVisibility() != View.VISIBLE) {
                fancyTextButton.setImageResource(R.drawable.img_fancytext_press);
                fancyTextLayout.setVisibility(View.VISIBLE);
            } else {
                onBackPressed();
            }
        } else if (v == blurButton) {
            if (bgLayout.getVisibility() == View.VISIBLE ||
                    fancyTextLayout.getVisibility() == View.VISIBLE ||
                    stickerLayout.getVisibility() == View.VISIBLE ||
                    addTextLayout.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }

            if (blurLayout.getVisibility() != View.VISIBLE) {
                blurButton.setImageResource(R.drawable.img_blur_press);
                blurLayout.setVisibility(View.VISIBLE);
            } else {
                onBackPressed();
            }
        } else if (v == stickerButton) {
            if (bgLayout.getVisibility() == View.VISIBLE ||
                    fancyTextLayout.getVisibility() == View.VISIBLE ||
                    blurLayout.getVisibility() == View.VISIBLE ||
                    addTextLayout.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }

            if (stickerLayout.getVisibility() != View.VISIBLE) {
                stickerButton.setImageResource(R.drawable.img_stickers_press);
                stickerLayout.setVisibility(View.VISIBLE);
            } else {
                onBackPressed();
            }
        } else if (v == textStickerButton) {
            if (bgLayout.getVisibility() == View.VISIBLE ||
                    fancyTextLayout.getVisibility() == View.VISIBLE ||
                    blurLayout.getVisibility() == View.VISIBLE ||
                    stickerLayout.getVisibility() == View.VISIBLE) {
                onBackPressed();
            }
            // The text panel itself only appears after the add dialog creates a sticker; if it is
            // already showing, this tap closes it.
            if (addTextLayout.getVisibility() != View.VISIBLE) {
                showAddTextDialog();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Handles the back and done buttons. Done saves the editor as a PNG on a worker thread, then
     * opens the preview with the file path.
     */
    @SuppressLint("StaticFieldLeak")
    public void onClickCall(View v) {
        if (v.getId() == R.id.imgBack) {
            onBackPressed();

        } else if (v.getId() == R.id.imgDone) {

            new AsyncTask<Void, Void, File>() {

                ProgressDialog progressDialog;
                Bitmap bitmapToSave;

                @Override
                protected void onPreExecute() {
                    progressDialog = new ProgressDialog(PhotoTextActivity.this);
                    progressDialog.setMessage("Please wait");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Text stickers and other stickers are deselected before the capture, so the
                    // saved image shows nothing selected; the capture happens here, on the main
                    // thread, before the worker starts.
                    hideTextEditing();
                    stickerView.clearSelection();
                    bitmapToSave = AppUtils.captureView(editorLayout);
                }

                @Override
                protected File doInBackground(Void... voids) {
                    // Saves into a folder named after the app at the root of external storage;
                    // mkdir creates only that last level.
                    File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + getString(R.string.app_name));
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // The current time in milliseconds makes each name distinct, in the form
                    // PHOTO-<millis>.png.
                    String fileName = "PHOTO-" + System.currentTimeMillis() + ".png";
                    File file = new File(dir, fileName);
                    try {
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        // PNG is lossless, so Android ignores the quality value of 50 for this
                        // format.
                        bitmapToSave.compress(Bitmap.CompressFormat.PNG, 50, fos);
                        fos.flush();
                        fos.close();

                        // Asks the media scanner to index the new file so gallery apps can find
                        // it.
                        MediaScannerConnection.scanFile(PhotoTextActivity.this,
                                new String[]{file.getAbsolutePath()},
                                new String[]{"image/*"},
                                null);
                        return file;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(File file) {
                    progressDialog.dismiss();
                    // On success the preview opens with the file path and this screen finishes
                    // before the interstitial is shown. It is shown only when isLoaded() returns true.
                    if (file != null) {
                        Intent intent = new Intent(PhotoTextActivity.this, PreviewActivity.class);
                        intent.putExtra("path", file.getPath());
                        intent.putExtra("isFromEditor", true);
                        startActivity(intent);
                        finish();

                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }

                    } else {
                        Toast.makeText(PhotoTextActivity.this, "Try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

    // Adapters

    private class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgViewHolder> {
        @Override
        public int getItemCount() {
            // One thumbnail per bundled background file.
            return bgPaths.size();
        }

        @Override
        public void onBindViewHolder(BgAdapter.BgViewHolder holder, final int position) {
            Glide.with(PhotoTextActivity.this).load(Uri.parse("file://" + bgPaths.get(position))).into(holder.imageView);

            // The recycler's tag holds the selected position as a string; the matching item gets a
            // white border and the rest none, and "-1" leaves every item unbordered.
            if (Integer.parseInt(bgRecycler.getTag().toString()) == position) {
                holder.borderLayout.setBackgroundColor(Color.WHITE);
            } else {
                holder.borderLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected thumbnail does nothing, except at position 0, which is
                    // applied again.
                    if (Integer.parseInt(bgRecycler.getTag().toString()) == position) {
                        if (position != 0) {
                            return;
                        }
                    }

                    // Setting each tag to "0" before moving its slider makes that slider's
                    // listener skip the change: the color listener does not draw a color
                    // background over the image, and the blur listener shows no blur.
                    bgColorSlider.setTag("0");
                    bgColorSlider.setColorBarPosition(0);
                    bgRecycler.setTag(position  + "");
                    // Decodes the whole file on the main thread with no sampling, and shows it
                    // unblurred since the blur slider was just set to 0.
                    backgroundBitmap = BitmapFactory.decodeFile(bgPaths.get(position));
                    blurSeekBar.setTag("0");
                    blurSeekBar.setProgress(0);
                    bgImage.setImageBitmap(backgroundBitmap);

                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public BgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates item_bg with no parent, so the item's root layout parameters from the file
            // are not applied.
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg, null);
            return new BgViewHolder(convertView);
        }

        class BgViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout selectLayout;
            public LinearLayout borderLayout;
            public ImageView imageView;

            public BgViewHolder(View itemView) {

                super(itemView);

                selectLayout = itemView.findViewById(R.id.llSelect);
                borderLayout = itemView.findViewById(R.id.llBorder);
                imageView = itemView.findViewById(R.id.imgItem);
            }
        }
    }

    /**
     * Lists the fancy-text style thumbnails. Tapping one asks for a word, renders it on a worker
     * thread from that style's per-letter images with fixed spacing and margins, and adds the
     * result as a sticker.
     */
    class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder> {
        @Override
        public int getItemCount() {
            return stylePaths.size();
        }

        @Override
        public void onBindViewHolder(StyleAdapter.StyleViewHolder holder, final int position) {
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(PhotoTextActivity.this).
                    load(Uri.parse("file://" + stylePaths.get(position))).into(holder.imageView);

            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the open panel, the fancy-text panel, before showing the word dialog.
                    onBackPressed();

                    final Dialog dialog = new Dialog(PhotoTextActivity.this);
                    dialog.setContentView(R.layout.popup_add_text_collage);
                    dialog.setCancelable(false);

                    ImageView closeButton = dialog.findViewById(R.id.imgClose);
                    final EditText textInput = dialog.findViewById(R.id.edtText);
                    final ImageView okButton = dialog.findViewById(R.id.imgOk);

                    // The collage dialog layout is reused here with its title changed.
                    TextView titleText = dialog.findViewById(R.id.txtTitleText);
                    titleText.setText("Fancy Text");

                    textInput.requestFocus();

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @SuppressLint("StaticFieldLeak")
                        @Override
                        public void onClick(View v) {
                            if (v == okButton) {
                                if (TextUtils.isEmpty(textInput.getText())) {
                                    textInput.setError("Please enter text");
                                    textInput.requestFocus();
                                    return;
                                } else {
                                    dialog.dismiss();
                                    // Upper-casing makes each letter look up its capital-letter
                                    // file, so "a" and "A" both load A.png.
                                    final char[] styleWord = textInput.getText().toString().toUpperCase().toCharArray();

                                    new AsyncTask<Void, Void, Void>() {
                                        ProgressDialog progressDialog;
                                        Bitmap renderedBitmap;
                                        ArrayList<Bitmap> letterBitmaps;

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            progressDialog = new ProgressDialog(PhotoTextActivity.this);
                                            progressDialog.setMessage("Please wait");
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();

                                            letterBitmaps = new ArrayList<>();
                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            int wordWidth = 0;
                                            int wordHeight = 0;

                                            // One image per letter from the style folder; spaces become blank gaps
                                            for (int i = 0; i < styleWord.length; i++) {
                                                Bitmap bitmap;
                                                if ((styleWord[i] + "").equals(" ")) {
                                                    // A space becomes a blank, transparent 150 by 335
                                                    // bitmap, so it takes width in the word but draws
                                                    // nothing.
                                                    bitmap = Bitmap.createBitmap(150, 335, Bitmap.Config.ARGB_8888);
                                                } else {
                                                    // The letter folder is named after the thumbnail
                                                    // file without ".png": for thumbnail
                                                    // style_thumb/s1.png and letter B the path is
                                                    // style/s1/B.png.
                                                    bitmap = BitmapFactory.decodeFile(
                                                            AppUtils.appFolder + "/style/" + new File(stylePaths.get(position)).getName().replace(".png", "") + "/" + styleWord[i] + ".png");
                                                }
                                                // A character with no image in the style, such as a digit, is left out
                                                if (bitmap == null) {
                                                    continue;
                                                }

                                                // Passes each letter's own width and a fixed height
                                                // of 335, so all letters share one height; the
                                                // widest total and tallest height are summed from
                                                // the scaled bitmaps.
                                                bitmap = AppUtils.scaleBitmap(bitmap, bitmap.getWidth(), 335);
                                                wordWidth = wordWidth + bitmap.getWidth();

                                                if (bitmap.getHeight() > wordHeight) {
                                                    wordHeight = bitmap.getHeight();
                                                }
                                                letterBitmaps.add(bitmap);
                                            }

                                            // Adds a 16 pixel gap per letter plus 60, and 68 in
                                            // height: letters 200, 180 and 210 wide give 590 + 3 *
                                            // 16 + 60 = 698 by 335 + 68 = 403.
                                            wordWidth = wordWidth + letterBitmaps.size() * 16 + 60;
                                            wordHeight = wordHeight + 68;
                                            renderedBitmap = Bitmap.createBitmap(wordWidth, wordHeight, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(renderedBitmap);
                                            // Drawing starts 46 pixels in and 38 down. In the 698
                                            // by 403 example the letters end at x = 668, leaving
                                            // 30 pixels on the right and 403 - 38 - 335 = 30 at
                                            // the bottom.
                                            float x = 16 + 30;
                                            float y = 2 * 19;

                                            for (int i = 0; i < letterBitmaps.size(); i++) {
                                                canvas.drawBitmap(letterBitmaps.get(i), x, y, null);
                                                // Each letter advances x by its width plus the 16
                                                // pixel gap counted in the canvas width.
                                                x = x + letterBitmaps.get(i).getWidth() + 16;
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);
                                            progressDialog.dismiss();
                                            // The sticker is added at the rendered bitmap's own
                                            // pixel size, then the icons are set again as after
                                            // every add.
                                            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(renderedBitmap)),
                                                    renderedBitmap.getWidth(), renderedBitmap.getHeight());
                                            stickerView.refresh();
                                            stickerView.setIcons(stickerIcons);
                                        }
                                    }.execute();
                                }
                            } else if (v == closeButton) {
                                dialog.dismiss();
                            }
                        }
                    };

                    closeButton.setOnClickListener(onClickListener);
                    okButton.setOnClickListener(onClickListener);

                    dialog.show();
                }
            });
        }

        @Override
        public StyleAdapter.StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg, null);
            return new StyleAdapter.StyleViewHolder(convertView);
        }

        class StyleViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout selectLayout;
            public ImageView imageView;

            public StyleViewHolder(View itemView) {
                super(itemView);
                selectLayout = itemView.findViewById(R.id.llSelect);
                imageView = itemView.findViewById(R.id.imgItem);
            }
        }
    }

    /**
     * Fills the background and style lists from appFolder/bg and appFolder/style/style_thumb and
     * attaches their horizontal adapters. A missing folder leaves its list empty.
     */
    private void loadBgAndStyleLists() {
        bgPaths = new ArrayList<>();

        File bgDir = new File(AppUtils.appFolder + "/bg");
        if (bgDir.exists()) {
            for (String fileName : bgDir.list()) {
                File file = new File(bgDir.getPath() + "/" + fileName);
                // The suffix test has no dot and is case-sensitive, so names ending in "jpg" or
                // "png" pass while "JPG" does not; list order is whatever File.list returns, which
                // is not guaranteed.
                if (file.getName().endsWith("jpg") || file.getName().endsWith("png")) {
                    bgPaths.add(file.getPath());
                }
            }
        }

        bgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgAdapter = new BgAdapter();
        bgRecycler.setAdapter(bgAdapter);

        stylePaths = new ArrayList<>();

        File stylePath = new File(AppUtils.appFolder + "/style/style_thumb");
        if (stylePath.exists()) {
            for (String fileName : stylePath.list()) {
                File file = new File(stylePath.getPath() + "/" + fileName);
                if (file.getName().endsWith("jpg") || file.getName().endsWith("png")) {
                    stylePaths.add(file.getPath());
                }
            }
        }

        fancyTextRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fancyTextRecycler.setAdapter(new StyleAdapter());
    }

    /**
     * Lists every font file, rendering each name in its own typeface and highlighting the font
     * stored for the current text sticker.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        @Override
        public int getItemCount() {
            return fontPaths.size();
        }

        @Override
        public void onBindViewHolder(FontAdapter.FontViewHolder holder, final int position) {
            // Each bind loads the typeface from its file again.
            holder.fontText.setTypeface(Typeface.createFromFile(fontPaths.get(position)));

            // The map is fetched at bind time and captured by the click listener, so a tap updates
            // the sticker that was current when this row was bound.
            final HashMap<String, Integer> attributes =
                    textAttributeMaps.get(currentTextSticker.getId());

            if (attributes.get("font") == position) {
                holder.selectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.selectLayout.setBackgroundColor(getResources().getColor(R.color.c4));
            }

            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the font already in use does nothing.
                    if (attributes.get("font") == position) {
                        return;
                    }
                    // Applies the font, stores its index for this sticker, then rebinds so the
                    // highlight moves to the tapped row.
                    currentTextSticker.setTypeface(Typeface.createFromFile(fontPaths.get(position)));

                    attributes.put("font", position);
                    textAttributeMaps.set(currentTextSticker.getId(), attributes);
                    fontRecycler.setTag(position + "");
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public FontAdapter.FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_text_font, null);
            return new FontViewHolder(convertView);
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout selectLayout;
            public TextView fontText;

            public FontViewHolder(View itemView) {
                super(itemView);
                selectLayout = itemView.findViewById(R.id.llSelect);
                fontText = itemView.findViewById(R.id.txtFont);
            }
        }
    }

    //Sticker

    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        @Override
        public int getItemCount() {
            return stickerPaths.size();
        }

        @Override
        public void onBindViewHolder(StickerAdapter.StickerViewHolder holder, final int position) {
            // Thumbnails are loaded by Glide straight from the file paths.
            Glide.with(PhotoTextActivity.this).load(Uri.parse("file://" + stickerPaths.get(position))).into(holder.imageView);

            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Decodes with a 150 by 150 request to keep the bitmap small; any failure
                        // is logged and no sticker is added.
                        Bitmap bitmap = AppUtils.decodeSampledBitmap(new File(stickerPaths.get(position)), 150, 150);

                        stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
                        stickerView.refresh();
                        stickerView.setIcons(stickerIcons);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, null);
            return new StickerAdapter.StickerViewHolder(convertView);
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout selectLayout;
            public FrameLayout frameLayout;
            public ImageView imageView;

            public StickerViewHolder(View itemView) {
                super(itemView);

                selectLayout = itemView.findViewById(R.id.llSelect);
                frameLayout = itemView.findViewById(R.id.flBorder);
                imageView = itemView.findViewById(R.id.imgSticker);

                frameLayout.setBackgroundResource(R.drawable.rect2);

                // Makes each item a 50 dp square by multiplying by the screen density: at a
                // density of 3 that is 150 pixels. The 5 pixel margins are in raw pixels, not dp.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (50 * AppUtils.getDensity(PhotoTextActivity.this)),
                        (int) (50 * AppUtils.getDensity(PhotoTextActivity.this)));
                params.setMargins(5, 5, 5, 5);
                selectLayout.setLayoutParams(params);
            }
        }
    }

    // Text Sticker methods

    private void loadFontAndStickerLists() {
        // Starts the text-attribute list empty, so text sticker ids begin at 0; this runs in
        // onCreate before any text sticker can exist.
        textAttributeMaps = new ArrayList<>();

        fontPaths = new ArrayList<>();
        File fontDir = new File(AppUtils.appFolder + "/font");
        if (fontDir.exists()) {
            for (String fileName : fontDir.list()) {
                // Unlike the other folders, every file here is taken as a font with no extension
                // filter.
                fontPaths.add(new File(fontDir.getPath() + "/" + fileName).getAbsolutePath());
            }
        }

        fontRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontAdapter = new FontAdapter();
        fontRecycler.setAdapter(fontAdapter);

        // Each handle image goes through loadDrawableBitmap, so it must be a bitmap or vector
        // drawable.
        Bitmap deleteBitmap = loadDrawableBitmap(this, R.drawable.ic_sticker_close);
        BitmapDrawable deleteDrawable =
                new BitmapDrawable(getResources(), deleteBitmap);
        StickerIcon deleteIcon =
                new StickerIcon(deleteDrawable, 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        Bitmap rotateBitmap = loadDrawableBitmap(this, R.drawable.ic_sticker_rotate);
        BitmapDrawable rotateDrawable =
                new BitmapDrawable(getResources(), rotateBitmap);
        StickerIcon rotateIcon =
                new StickerIcon(rotateDrawable, 1);
        // The rotate handle acts only while the finger moves, passing each move event to the
        // sticker view.
        rotateIcon.setIconEvent(new StickerTouchListener() {
            @Override
            public void onDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onMove(StickerView stickerView, MotionEvent event) {
                stickerView.rotateCurrentSticker(event);
            }

            @Override
            public void onUp(StickerView stickerView, MotionEvent event) {

            }
        });

        Bitmap resizeBitmap = loadDrawableBitmap(this, R.drawable.ic_sticker_resize);
        BitmapDrawable resizeDrawable =
                new BitmapDrawable(getResources(), resizeBitmap);
        StickerIcon resizeIcon =
                new StickerIcon(resizeDrawable, 3);
        resizeIcon.setIconEvent(new ResizeIconEvent());

        stickerIcons = Arrays.asList(deleteIcon, resizeIcon, rotateIcon);
        stickerView.setIcons(stickerIcons);
        // Selecting a drawable sticker closes text editing and sets the handles again.
        stickerView.setOnStickerSelectedListener(new StickerView.OnStickerSelectedListener() {
            @Override
            public void onStickerSelected(Sticker sticker) {
                hideTextEditing();
                stickerView.refresh();
                stickerView.setIcons(stickerIcons);
            }
        });

        // A touch on the background image clears both kinds of selection.
        bgImage.setOnTouchListener(createEditorTouchListener());

        stickerPaths = new ArrayList<>();

        // Sticker images are filtered by the same suffix rule as the backgrounds and styles.
        File stickerPath = new File(AppUtils.appFolder + "/sticker");
        if (stickerPath.exists()) {
            for (String fileName : stickerPath.list()) {
                File file = new File(stickerPath.getPath() + "/" + fileName);
                if (file.getName().endsWith("jpg") || file.getName().endsWith("png")) {
                    stickerPaths.add(file.getPath());
                }
            }
        }

        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerRecycler.setAdapter(new StickerAdapter());
    }

    /**
     * Each text sticker gets this listener: an edit request opens the edit dialog, selection makes
     * the sticker current and opens its text panel, and deselection closes text editing.
     */
    private TextSticker.TextStickerListener createTextStickerListener() {
        return new TextSticker.TextStickerListener() {
            @Override
            public void onEditRequested(TextSticker textSticker) {
                showEditTextDialog();
            }

            @Override
            public void onSelected(TextSticker textSticker) {
                // Any open panel is closed first, so the text panel is the only one showing
                // afterwards.
                if (bgLayout.getVisibility() == View.VISIBLE ||
                        fancyTextLayout.getVisibility() == View.VISIBLE ||
                        blurLayout.getVisibility() == View.VISIBLE ||
                        stickerLayout.getVisibility() == View.VISIBLE ||
                        addTextLayout.getVisibility() == View.VISIBLE) {
                    onBackPressed();
                }

                currentTextSticker = textSticker;
                // All text stickers are deselected and the panel hidden before the panel is shown
                // again below; showing it first would let this call hide it.
                hideTextEditing();
                stickerView.clearSelection();

                fontAdapter.notifyDataSetChanged();
                // Restores the sticker's stored state: the font list scrolls to its font index and
                // the color slider returns to its stored bar position.
                fontRecycler.scrollToPosition(textAttributeMaps.get(currentTextSticker.getId()).get("font"));
                textColorSlider.setColorBarPosition(textAttributeMaps.get(currentTextSticker.getId()).get("color"));
                addTextLayout.setVisibility(View.VISIBLE);
                // Scrolls the toolbar fully to the right end.
                scrollView.fullScroll(View.FOCUS_RIGHT);

                textStickerButton.setImageResource(R.drawable.img_textstickers_press);
            }

            @Override
            public void onDeselected(TextSticker textSticker) {
                hideTextEditing();
            }
        };
    }

    /**
     * For each text sticker in the editor: hides the keyboard, deselects the sticker and fills
     * empty text with a placeholder so it stays visible and can be tapped. The panel is hidden and
     * the button reset even when there are no text stickers.
     */
    public void hideTextEditing() {
        int n = editorLayout.getChildCount();

        for (int i = 0; i < n; i++) {
            if (editorLayout.getChildAt(i) instanceof TextSticker) {

                View view = getCurrentFocus();

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Looks the sticker up again through findViewById by its id, which is the index
                // assigned when it was created.
                TextSticker textSticker = findViewById(editorLayout.getChildAt(i).getId());
                textSticker.deselect();

                if(textSticker.textView.getText().toString().isEmpty()){
                    textSticker.setstring("Double Tap To Enter Text");
                }
            }
        }

        addTextLayout.setVisibility(View.GONE);
        textStickerButton.setImageResource(R.drawable.img_textstickers_normal);
    }

    private View.OnTouchListener createEditorTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the initial touch-down clears selection, and returning false leaves the
                // touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (view == PhotoTextActivity.this.bgImage) {
                        hideTextEditing();
                        stickerView.clearSelection();
                    }
                }
                return false;
            }
        };
    }


    /**
     * Turns a drawable resource into a bitmap: bitmap drawables give their own bitmap, vector
     * drawables are rendered, and any other type throws IllegalArgumentException.
     */
    private static Bitmap loadDrawableBitmap(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return vectorToBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Renders the vector at its intrinsic size onto a new ARGB_8888 bitmap by bounding it to the
     * full canvas.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap vectorToBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable
                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK, such as a cancelled pick, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                pickedImageUri = data.getData();
                // A new photo resets the blur slider to its default and clears the background
                // thumbnail selection, as choosing a color does.
                blurSeekBar.setProgress(defaultBlurProgress);
                bgRecycler.setTag("-1");
                bgRecycler.scrollToPosition(0);
                bgAdapter.notifyDataSetChanged();
                // The tag is set only when the bar is off 0, so the skipped callback belongs to an
                // actual bar move.
                if(bgColorSlider.getColorBarPosition() != 0){
                    // A reset: the old background stays until the photo replaces it
                    bgColorSlider.setTag("0");
                    bgColorSlider.setColorBarPosition(0);
                }

                loadBackgroundImage();
            } else if (requestCode == 102) {
                // The picked photo goes to the collage screen through a static field; that screen
                // is started for result 103.
                TextCollageActivity.imageUri = data.getData();
                startActivityForResult(new Intent(PhotoTextActivity.this, TextCollageActivity.class), 103);
            } else if (requestCode == 103) {
                // Reads the finished collage from a static field and adds it as a sticker at its
                // own pixel size, with the handles set again.
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(TextCollageActivity.collageResult)),
                        TextCollageActivity.collageResult.getWidth(), TextCollageActivity.collageResult.getHeight());
                stickerView.refresh();
                stickerView.setIcons(stickerIcons);
            }
        }
    }
}
