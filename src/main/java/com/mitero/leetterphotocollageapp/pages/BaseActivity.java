/*
 * Home screen with a navigation drawer and entry points to start a collage or browse saved photos.
 * onCreate sets AppUtils.appFolder and constructs AppUtils, which fills the shared preferences the
 * other screens read. Starting a collage checks storage permission, extracts the bundled asset
 * archive on first use, then opens the system image picker. The picked Uri goes into the static
 * imageUri before CropPhotoActivity starts. When permission has to be requested,
 * onRequestPermissionsResult resumes the same action by request code: 201 to pick an image, 202
 * for the saved-photos screen.
 */
package com.mitero.leetterphotocollageapp.pages;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.extra.AppUtils;
import com.mitero.leetterphotocollageapp.extra.AssetUnzipTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The crop screen reads the picked image from here. Each new pick overwrites it.
     */
    public static Uri imageUri;
    DrawerLayout drawer;
    /**
     * onRequestPermissionsResult sets this from the grant results and reads it at its end to
     * decide whether to continue.
     */
    boolean permissionGranted;
    private AdView adView;
    LinearLayout rateLayout, shareLayout, moreLayout, privacyLayout;

    /**
     * Request code 101 must match the check in onActivityResult. The stored flag is set only
     * inside the completion callback, so an extraction that never completes leaves it false and
     * the next tap tries again.
     */
    private void pickImage() {
        if(AppUtils.isAssetsCopied()) {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK);
            pickPhoto.setType("image/*");
            startActivityForResult(pickPhoto, 101);
        } else {
            AssetUnzipTask assetUnzipTask = new AssetUnzipTask(this, "TextCollageMaker.zip", getString(R.string.app_pwd),
                    new AssetUnzipTask.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            AppUtils.markAssetsCopied();
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                            pickPhoto.setType("image/*");
                            startActivityForResult(pickPhoto, 101);
                        }
                    });
            // Returns at once; the picker opens from onComplete.
            assetUnzipTask.execute();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is only read when the result is RESULT_OK. The picked Uri is passed through a
        // static field, not an extra, to the crop screen.
        if (resultCode == RESULT_OK && requestCode == 101) {
            imageUri = data.getData();
            startActivity(new Intent(BaseActivity.this, CropPhotoActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. The exit prompt appears only when the drawer is closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Are you sure want to exit app?");
            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Calls the superclass directly, because calling this override again
                            // would just reopen the dialog.
                            BaseActivity.super.onBackPressed();
                        }
                    });
            alertDialogBuilder.setNegativeButton("No", null);
            alertDialogBuilder.show();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if(view == rateLayout) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName()));
            startActivity(intent);

        } else if(view == shareLayout) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="+getPackageName());
            intent.setType("text/plain");
            startActivity(intent);
        } else if(view == moreLayout) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id="+getString(R.string.developer_name)));
            startActivity(intent);
        } else if(view == privacyLayout) {
            intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
        }
        // Runs after every click, so choosing any drawer item also closes the drawer.
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Bound from the layout. Each button acts at once when permission is already held. Otherwise
     * the check requests it and returns false, and the action resumes in
     * onRequestPermissionsResult under code 201 or 202.
     */
    public void onClickCall(View view) {
        if (view.getId() == R.id.imgStart) {
            if (AppUtils.checkAndRequestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201)) {
                pickImage();
            }
        } else if (view.getId() == R.id.imgMyPhoto) {
            if (AppUtils.checkAndRequestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 202)) {
                startActivity(new Intent(BaseActivity.this, MyPhotoActivity.class));
            }
        } else if(view.getId() == R.id.imgMenu) {
            drawer.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        MobileAds.initialize(this, getString(R.string.app_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AppUtils.appFolder = new File(getFilesDir(),"TextCollageMaker");
        // Must run before any AppUtils preference accessor is used, because those read the static
        // fields this constructor fills.
        new AppUtils(this);

        drawer = findViewById(R.id.drawerLayout);

        rateLayout = findViewById(R.id.llRate);
        shareLayout = findViewById(R.id.llShare);
        moreLayout = findViewById(R.id.llMore);
        privacyLayout = findViewById(R.id.llPrivacy);

        rateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode == 201)||(requestCode == 202)) {
            boolean showDenied = false;
            String deniedPerm = "";
            // permissionGranted ends up reflecting only the last entry, and deniedPerm the last
            // denied one. With the single permission requested here, both refer to that
            // permission. An empty grantResults leaves permissionGranted as it was.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    permissionGranted = false;
                }
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    showDenied = true;
                    deniedPerm = permissions[i];
                }
            }
            if (showDenied) {
                // After a denial, false means the system will no longer show its prompt, so the
                // user is sent to settings. True shows a rationale with a retry button.
                if (!shouldShowRequestPermissionRationale(deniedPerm)) {
                    AppUtils.showPermissionSettingsDialog(this);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Permission Denied");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setMessage("Without this permission the app is unable to access photo");
                    alertDialogBuilder.setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Reuses the original request code so a later grant resumes the same
                            // action.
                            AppUtils.checkAndRequestPermissions(BaseActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
            // Continues the action that asked for permission, chosen by request code.
            if (permissionGranted) {
                if(requestCode == 201) {
                    pickImage();
                } else if(requestCode == 202) {
                    startActivity(new Intent(BaseActivity.this, MyPhotoActivity.class));
                }
            }
        }
    }
}
