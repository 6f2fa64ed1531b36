/*
 * Gallery of images saved by the app, shown as a two-column grid. Each onStart rescans a folder on
 * external storage named after app_name in a background task, sorts the matches newest first and
 * installs a fresh adapter over that list. Tapping a tile opens PreviewActivity for that path and
 * shows an interstitial ad if one has loaded. The ad listener requests a new ad whenever one
 * closes. photoPaths is shared: the task replaces it and the adapter reads it.
 */
package com.mitero.leetterphotocollageapp.pages;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.extra.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyPhotoActivity extends AppCompatActivity {

    TextView noPhotoText;
    RecyclerView photoList;
    /**
     * Holds the paths of the images shown. It is null until the first scan finishes.
     */
    ArrayList<String> photoPaths;

    private AdView adView;

    InterstitialAd interstitialAd;

    /**
     * The suppression covers the anonymous AsyncTask, which refers to this activity while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadPhotos() {
        new AsyncTask<Void, Void, Void>() {
            // Stays null if the activity was finishing at onPreExecute, which is why onPostExecute
            // checks it before dismissing.
            ProgressDialog progressDialog = null;
            ArrayList<String> foundPaths = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                String savePath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
                // The list is filled here and replaces photoPaths only in onPostExecute, with the
                // new adapter, so an adapter still attached reads an unchanged list until then.
                File photoFolder = new File(savePath);
                if (photoFolder.exists()) {
                    String[] existingFiles = photoFolder.list();
                    for (String existingFile : existingFiles) {
                        File file = new File(photoFolder.getPath() + "/" + existingFile);
                        // Matches by name suffix only and is case sensitive, so "a.jpg" and
                        // "a.png" are kept but "a.JPG" is skipped.
                        if (file.getName().endsWith("jpg") || file.getName().endsWith("png")) {
                            foundPaths.add(file.getPath());
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                photoPaths = foundPaths;
                // Sorts descending by last-modified time. Files with equal times keep their
                // relative order, since Collections.sort is stable.
                Collections.sort(photoPaths,new Comparator<String>() {
                    public int compare(String path1, String path2) {
                        File f1 = new File(path1);
                        File f2 = new File(path2);
                        if (f1.lastModified() > f2.lastModified()) {
                            return -1;
                        } else if (f1.lastModified() < f2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                // A new layout manager and adapter on each scan make the grid show the rescanned
                // list after every onStart.
                photoList.setLayoutManager(new GridLayoutManager(MyPhotoActivity.this, 2));
                photoList.setAdapter(new PhotoAdapter());

                // A missing folder, an empty one or one with no matching files all show the
                // no-photos text.
                if (photoPaths.size() > 0) {
                    photoList.setVisibility(View.VISIBLE);
                    noPhotoText.setVisibility(View.GONE);
                } else {
                    photoList.setVisibility(View.GONE);
                    noPhotoText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Skips the dialog when the activity is already finishing, since its window may be
                // going away.
                if (!isFinishing()) {
                    progressDialog = new ProgressDialog(MyPhotoActivity.this);
                    progressDialog.setMessage("Please wait");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }.execute();
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        @Override
        public int getItemCount() {
            return photoPaths.size();
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, final int position) {
            Glide.with(MyPhotoActivity.this).load(Uri.parse("file://" + photoPaths.get(position))).into(holder.photoImage);
            // Each bind sets a new listener that captures that bind's position.
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyPhotoActivity.this,PreviewActivity.class);
                    // false tells PreviewActivity not to open this screen again when it closes.
                    intent.putExtra("path",photoPaths.get(position));
                    intent.putExtra("isFromEditor",false);
                    startActivity(intent);
                    // The preview starts first, and the interstitial then shows over it if one has
                    // loaded. Otherwise the tap only opens the preview.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
            });
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoAdapter.PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_photo, null));
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            LinearLayout selectLayout;
            ImageView photoImage;

            PhotoViewHolder(View v) {
                super(v);
                selectLayout = v.findViewById(R.id.llSelect);
                photoImage = v.findViewById(R.id.imgMyPhoto);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                // Sets the image height to half the screen width minus 3 dp, giving roughly square
                // tiles in two columns. Example: 1080 px wide at density 3 gives 540 - 9 = 531 px.
                photoImage.getLayoutParams().height = (int) ((width/2) - 3 * AppUtils.getDensity(MyPhotoActivity.this));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void onClickCall(View view) {
        if(view.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo);

        MobileAds.initialize(this, getString(R.string.app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Each close starts a new load so a later tap can show an ad again.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });

        MobileAds.initialize(this, getString(R.string.app_id));
        adView = findViewById(R.id.adView);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);

        photoList = findViewById(R.id.rcMyPhoto);
        noPhotoText = findViewById(R.id.txtNoPhoto);
    }

    /**
     * Scanning here rather than in onCreate refreshes the grid on return from the preview, for
     * example after a delete.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadPhotos();
    }
}
