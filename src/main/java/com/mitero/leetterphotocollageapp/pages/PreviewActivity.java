/*
 * Full-screen view of one saved image, with share, delete and a rate prompt on leaving. The path
 * comes from the "path" extra, and "isFromEditor" decides whether leaving opens MyPhotoActivity.
 * Back and the back button both go through showRateDialog. It shows the prompt only while the
 * never-rate flag is unset and the stored counter is below 3, and otherwise finishes directly.
 * Delete removes the file and its MediaStore entry, then leaves without the prompt.
 */
package com.mitero.leetterphotocollageapp.pages;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.extra.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PreviewActivity extends AppCompatActivity {

    ImageView imageView;
    String photoPath;

    private AdView adView;

    /**
     * Every choice closes both the dialog and the screen. Rate adds 1 to the counter and opens the
     * store listing, and on the third rate tap it also sets the flag. Later stores nothing, so the
     * prompt returns next time. Never sets the flag.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(PreviewActivity.this);
        dialog.setContentView(R.layout.popup_rate_app);
        ImageView ivRate = dialog.findViewById(R.id.ivRate);
        ImageView ivLater = dialog.findViewById(R.id.ivLater);
        ImageView ivNever = dialog.findViewById(R.id.ivNever);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == ivRate.getId()) {
                    AppUtils.setShowRate(AppUtils.getShowRate() + 1);
                    if(AppUtils.getShowRate() == 3) {
                        AppUtils.setNeverRate(true);
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName())));
                } else if(v.getId() == ivNever.getId()) {
                    AppUtils.setNeverRate(true);
                }
                dialog.dismiss();
                // When coming from the editor, the gallery opens before this screen finishes, so
                // the user lands there rather than on the screen below.
                if (getIntent().getBooleanExtra("isFromEditor",false)) {
                    Intent intent = new Intent(PreviewActivity.this, MyPhotoActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        };
        ivRate.setOnClickListener(clickListener);
        ivLater.setOnClickListener(clickListener);
        ivNever.setOnClickListener(clickListener);
        if(!AppUtils.isNeverRate() && AppUtils.getShowRate() < 3) {
            dialog.show();
        } else {
            if (getIntent().getBooleanExtra("isFromEditor",false)) {
                Intent intent = new Intent(PreviewActivity.this, MyPhotoActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        showRateDialog();
    }

    public void onClickCall(View view) {
        if(view.getId() == R.id.imgBack) {
            onBackPressed();
        } else if(view.getId() == R.id.imgShare) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "I make photo using this app\n[http://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
            startActivity(Intent.createChooser(shareIntent,"Share via"));
        } else if(view.getId() == R.id.imgDelete) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PreviewActivity.this);
            alertDialogBuilder.setMessage("Are you sure to delete?");
            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            File fdelete = new File(photoPath);
                            if (fdelete.exists()) {
                                fdelete.delete();
                                ContentResolver resolver = getApplicationContext().getContentResolver();
                                String canonicalPath;
                                try {
                                    // MediaStore may hold the file under its canonical or its
                                    // absolute path. The canonical form is tried first, and the
                                    // absolute form only if no row matched and the two differ.
                                    canonicalPath = fdelete.getCanonicalPath();
                                } catch (IOException e) {
                                    canonicalPath = fdelete.getAbsolutePath();
                                }
                                Uri mediaUri = MediaStore.Files.getContentUri("external");
                                int rowsDeleted = resolver.delete(mediaUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
                                if (rowsDeleted == 0) {
                                    String absolutePath = fdelete.getAbsolutePath();
                                    if (!absolutePath.equals(canonicalPath)) {
                                        resolver.delete(mediaUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                                    }
                                }
                            }
                            Toast.makeText(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT).show();
                            // Uses the superclass back handling so leaving after a delete skips
                            // the rate prompt.
                            PreviewActivity.super.onBackPressed();
                        }
                    });
            alertDialogBuilder.setNegativeButton("No", null);
            alertDialogBuilder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        MobileAds.initialize(this, getString(R.string.app_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        imageView = findViewById(R.id.imgView);
        photoPath = getIntent().getStringExtra("path");
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        // The copy produces a mutable ARGB_8888 bitmap. The decoded original is not kept.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageView.setImageBitmap(bitmap);
    }
}
