/*
 * Runs the crop screen's buttons by editing CropPhotoActivity's fields directly, one instance per
 * button chosen by its action code. Rotate and flip replace croppedBitmap with a transformed copy
 * and show it. Save writes the crop window as a PNG in the cache folder and passes it on through
 * static fields, so sharedBitmap and pickedImageUri are set before the editor starts.
 */
package actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.mitero.leetterphotocollageapp.pages.CropPhotoActivity;
import com.mitero.leetterphotocollageapp.pages.PhotoTextActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Click handler for the crop screen's buttons: 0 back, 1 rotate, 2 save, 3 flip.
 */
public class ViewClickListener implements View.OnClickListener {

    private final CropPhotoActivity activity;
    private final int action;

    public ViewClickListener(CropPhotoActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 0) {
            activity.onBackPressed();
        } else if (action == 1) {
            // Turns the shown bitmap by 90 degrees clockwise, the same way onCreate applies EXIF.
            Matrix mtx = new Matrix();
            mtx.postRotate(90);
            Bitmap bitmap = activity.croppedBitmap;
            // The copy has width and height swapped, so a 400x300 bitmap becomes 300x400, and each
            // click turns the latest result further.
            activity.croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
            activity.cropImageView.setImageBitmap(activity.croppedBitmap);
        } else if (action == 3) {
            activity.croppedBitmap = CropPhotoActivity.flipBitmap(activity.croppedBitmap, true, false);
            activity.cropImageView.setImageBitmap(activity.croppedBitmap);
        } else if (action == 2) {
            // The crop window's pixels go to the editor through a file in the cache folder, which
            // the editor decodes from pickedImageUri.
            CropPhotoActivity.sharedBitmap = activity.cropImageView.getCroppedImage();
            File file = new File(activity.getCacheDir(), "cropped.png");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                CropPhotoActivity.sharedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Try again", Toast.LENGTH_SHORT).show();
                // On a failed write the crop screen stays open and pickedImageUri keeps its old
                // value.
                return;
            }
            PhotoTextActivity.pickedImageUri = Uri.fromFile(file);
            activity.startActivity(new Intent(activity, PhotoTextActivity.class));
            // Finishing takes the crop screen off the back stack, so back from the editor skips
            // it.
            activity.finish();
        }
    }
}
