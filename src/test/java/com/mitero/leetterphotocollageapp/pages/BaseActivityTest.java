/*
 * Drives the home screen under Robolectric: its Start and My Photos buttons, which first ask for
 * the storage permission, its side drawer and its Back handling. Each test gets a freshly set-up
 * activity. The helpers stand in for Android's permission screen by checking the request the
 * activity made and sending back a reply, and they step the drawer animation by hand, because
 * neither happens on its own here. Started intents are read with getNextStartedActivity, which
 * removes them from the queue, so each check sees only the intent caused by the step just before
 * it.
 */
package com.mitero.leetterphotocollageapp.pages;

import static com.mitero.leetterphotocollageapp.TestSupport.tap;
import static com.mitero.leetterphotocollageapp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.extra.AppUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * JUnit makes a new instance of the test class for each test method, so this field gives every
     * test its own activity, already taken through create, start and resume by setup().
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    /**
     * Plays the system permission dialog. It first takes off the queue the request activity that
     * requestPermissions starts, then checks the request code and that only storage was asked for,
     * and finally replies. In these tests Start asks with code 201 and My Photos with 202.
     */
    private void answerPermission(int requestCode, int result) {
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // The grant is given before the reply is sent, so a permission check made while the reply
        // is handled already sees it. A denial changes nothing and leaves the permission as it
        // was.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // The answer comes back as Android's permission screen sends it
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // This who string sends the result to onRequestPermissionsResult rather than
        // onActivityResult. The results array lines up one to one with the single requested name.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * Reads the dialog's standard message view, the one that setMessage fills.
     */
    private String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Start asks for storage, extracts the bundled archive on the first run only, then opens the pick. */
    @Test
    public void startExtractsArchiveOnceThenPicksPhoto() {
        activity.findViewById(R.id.imgStart).performClick();
        answerPermission(201, PackageManager.PERMISSION_GRANTED);

        // The first run extracts the archive before the pick is started, so the test polls rather
        // than reading the queue at once. peek leaves the intent queued for the next line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(101, pick.requestCode);
        assertTrue(AppUtils.isAssetsCopied());
        File folder = new File(activity.getFilesDir(), "TextCollageMaker");
        assertEquals(folder, AppUtils.appFolder);
        for (String path : new String[]{"alphabet/z/thumb.png", "alphabet/a/outline.png", "alphabet/m/frame.png"}) {
            assertTrue(path, new File(folder, path).isFile());
        }
        assertTrue(new File(folder, "font").list().length > 0);

        // The second Start, now granted, picks at once without extracting again
        File thumb = new File(folder, "alphabet/z/thumb.png");
        // Deleting one extracted file makes a second extraction visible: if Start unpacked again,
        // the file would reappear within the two seconds idled below.
        assertTrue(thumb.delete());
        activity.findViewById(R.id.imgStart).performClick();
        // With the permission already held, no request activity comes first, and the pick with
        // code 101 is the next thing started.
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(thumb.exists());
    }

    /** My Photos asks for storage; a denial offers RE-TRY, a denial for good the settings page. */
    @Test
    public void myPhotosOpensOnceGrantedAndDenialsOfferRetryOrSettings() {
        // With the rationale flag set, the app may still ask again, so a denial should lead to the
        // retry dialog rather than the settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.findViewById(R.id.imgMyPhoto).performClick();
        answerPermission(202, PackageManager.PERMISSION_DENIED);
        android.app.Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("Without this permission the app is unable to access photo", message(retry));
        // Nothing else was started: answerPermission already took the request off the queue, and a
        // denial must not open My Photos.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The negative button is the retry. The answerPermission call below passes only because
        // tapping it issues a fresh request with code 202.
        tap(((androidx.appcompat.app.AlertDialog) retry).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(retry.isShowing());

        // With the rationale flag cleared, the same denial counts as denied for good, so the
        // activity should offer its settings dialog instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answerPermission(202, PackageManager.PERMISSION_DENIED);
        android.app.AlertDialog settings = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(settings).startsWith("You have disabled the permissions"));
        // The positive button opens this app's own details page in system settings, addressed by a
        // package: URI.
        tap(settings.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals("package:" + activity.getPackageName(), open.getDataString());

        activity.findViewById(R.id.imgMyPhoto).performClick();
        answerPermission(202, PackageManager.PERMISSION_GRANTED);
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Robolectric never draws, and the drawer's animation only steps from draw: step it here. */
    private static void settle(DrawerLayout drawer) {
        // Idling first lets the click's posted work and the animation's frames run. computeScroll
        // then moves the drawer on toward its end position, and the final idle runs whatever that
        // step posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the start drawer with the menu button and fails at once if the drawer did not end up
     * open, so later checks never run against a closed drawer.
     */
    private DrawerLayout openDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.imgMenu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    /**
     * Taps one drawer entry, checks that the drawer closed and returns the intent the entry
     * started. Because that intent is taken off the queue, successive calls never see each other's
     * intents.
     */
    private Intent choose(int entry) {
        DrawerLayout drawer = openDrawer();
        activity.findViewById(entry).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer's Rate, Share, More apps and Privacy send their intents and close it. */
    @Test
    public void drawerEntriesSendTheirIntentsAndClose() {
        // Rate and Share both carry this package's store page, so one expected string serves both.
        String store = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent rate = choose(R.id.llRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        Intent share = choose(R.id.llShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        Intent more = choose(R.id.llMore);
        // More apps is built from the developer_name resource rather than from the package name.
        assertEquals("http://play.google.com/store/apps/developer?id=" + activity.getString(R.string.developer_name),
                more.getDataString());

        Intent privacy = choose(R.id.llPrivacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy intent is replayed into a real PrivacyPolicyActivity, so the bundled asset
        // page in its WebView and the finishing done by its back button can be checked.
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        WebView web = page.findViewById(R.id.webPrivacyPolicy);
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.imgBack).performClick();
        assertTrue(page.isFinishing());
    }

    /** Back closes an open drawer first; otherwise it asks before leaving the app. */
    @Test
    public void backClosesDrawerThenAsksBeforeExit() {
        DrawerLayout drawer = openDrawer();
        // With the drawer open, the first Back only closes it, and no exit dialog may appear.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to exit app?", message(exit));
        // Negative keeps the app open. A third Back then raises a new dialog whose positive button
        // finishes the activity.
        tap(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
