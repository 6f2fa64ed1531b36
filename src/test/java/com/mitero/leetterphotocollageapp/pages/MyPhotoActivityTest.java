/*
 * Tests the My Photos list, which shows the images saved in the app-named folder on external
 * storage. The helpers write small PNGs with chosen modification times, so the tests control the
 * order of the list. The list fills a two-column grid, and tapping a row opens the preview. One
 * test holds back the reload's background work to show that the shown rows are replaced only once
 * the result comes back on the main thread.
 */
package com.mitero.leetterphotocollageapp.pages;

import static com.mitero.leetterphotocollageapp.TestSupport.picture;
import static com.mitero.leetterphotocollageapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitero.leetterphotocollageapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoActivityTest {

    /** The folder that the editor saves into. */
    private static File savedFolder() {
        // This is the same folder the editor saves into. It is created here so files can be
        // written before the screen scans it.
        File folder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.mkdirs();
        return folder;
    }

    /**
     * Always writes PNG bytes whatever the extension, so only the name decides whether a file
     * counts as a photo. The time set here fixes the file's place in the newest-first order.
     */
    private static File save(File folder, String name, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(60, 60, Color.RED, Color.BLUE, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** Saved .jpg and .png files are listed newest first in two columns; a tap opens the preview. */
    @Test
    public void listsSavedPhotosNewestFirstAndOpensPreview() throws Exception {
        File folder = savedFolder();
        save(folder, "older.png", 1_000_000L);
        File newest = save(folder, "newest.jpg", 3_000_000L);
        save(folder, "middle.png", 2_000_000L);
        // notes.txt has the newest time of all, so it would come first if it were listed. It must
        // be left out, which leaves 3 rows.
        save(folder, "notes.txt", 4_000_000L);

        MyPhotoActivity activity = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcMyPhoto);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Descending by time: newest.jpg (3,000,000) comes first, then middle.png, then older.png
        // (1,000,000) at index 2.
        assertEquals(newest.getPath(), activity.photoPaths.get(0));
        assertEquals(new File(folder, "older.png").getPath(), activity.photoPaths.get(2));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoPhoto).getVisibility());

        View first = list.getChildAt(0);
        ImageView photo = first.findViewById(R.id.imgMyPhoto);
        waitFor(() -> photo.getDrawable() != null);
        first.findViewById(R.id.llSelect).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(newest.getPath(), preview.getStringExtra("path"));
        // The default passed here is true, so this check holds only if the list explicitly sends
        // false.
        assertFalse(preview.getBooleanExtra("isFromEditor", true));
    }

    /** Back in front, the shown list keeps its rows while the reload runs, then gets the new ones. */
    @Test
    public void reloadLeavesTheShownListAloneUntilItIsDone() throws Exception {
        File folder = savedFolder();
        save(folder, "first.png", 1_000_000L);
        ActivityController<MyPhotoActivity> screen = Robolectric.buildActivity(MyPhotoActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.rcMyPhoto);
        waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter<?> shown = list.getAdapter();

        save(folder, "second.png", 2_000_000L);
        List<Runnable> reloads = new ArrayList<>();
        // AsyncTask background work is collected here instead of run, so the test decides when the
        // reload's work happens.
        ShadowPausedAsyncTask.overrideExecutor(reloads::add);
        // Leaving the screen and coming back starts the reload captured above.
        screen.pause().stop().start();
        // Running only the background part must leave the adapter on screen at 1 row. The new rows
        // arrive when the main looper delivers the result.
        reloads.get(0).run();
        assertEquals(1, shown.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** With no saved photo the list is hidden and "No photo" shows. */
    @Test
    public void showsNoPhotoTextWhenNothingIsSaved() {
        // No file is saved in this test, so the scan finds nothing to list.
        MyPhotoActivity activity = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcMyPhoto);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoPhoto).getVisibility());
    }
}
