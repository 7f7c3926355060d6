/*
 * Tests FramesIndexActivity when started from the launcher intent. It covers the toolbar and
 * banner at start, the camera and gallery buttons asking for permissions with codes 33 and 22, and
 * the chain from button to cropper to frames screen. answer() feeds permission results to the
 * activity by hand and reports any activity then started for result. openCropper builds
 * CropImageActivity from the captured intent. cropFromGallery plays the picker's answer into the
 * cropper, passes the cropper's result back to the index screen and returns what that screen
 * opened.
 */
package com.example.umarkhalil.indianindependenceday;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FramesIndexActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept so that a test can destroy the activity and check that it no longer reacts.
     */
    private ActivityController<FramesIndexActivity> screen;

    private FramesIndexActivity startFromLauncher() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also checks that the manifest makes this screen the launcher activity.
        assertEquals(FramesIndexActivity.class.getName(), launch.getComponent().getClassName());
        screen = Robolectric.buildActivity(FramesIndexActivity.class, launch).setup();
        FramesIndexActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hands the permission result to the screen and returns what it started, if anything. */
    private static ShadowActivity.IntentForResult answer(Activity activity, int requestCode, int... grantResults) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Cleared first, so the return value shows only an activity started in reply to this
        // answer; null means none was started.
        shadowOf(activity).clearNextStartedActivities();
        // Passes the permissions that were actually requested, with grant results chosen by the
        // test.
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions, grantResults);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Checks that the cropper was started for result titled app_name, and starts it. */
    private static CropImageActivity openCropper(ShadowActivity.IntentForResult crop) {
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The title comes from the extra set by setActivityTitle, which the cropper applies in
        // onCreate.
        assertEquals(cropper.getString(R.string.app_name), cropper.getTitle().toString());
        return cropper;
    }

    private static String photoSource(CropImageActivity cropper) {
        // The cropper starts its photo source at once in onCreate, and the action separates the
        // camera (image capture) from the gallery (get content).
        return shadowOf(cropper).getNextStartedActivityForResult().intent.getAction();
    }

    /** Runs a gallery crop with the picker's answer, hands its result on, and returns what opened. */
    private Intent cropFromGallery(int pickResult, Intent picked) {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        FramesIndexActivity activity = startFromLauncher();
        activity.findViewById(R.id.local_gallery_button).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity cropper = openCropper(crop);
        // Answers the cropper's picker with pickResult and picked; the cropper then sets its
        // result and finishes.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, pickResult, picked);
        assertTrue(cropper.isFinishing());
        // Clears the cropper's launch, so the call at the end returns only what the screen started
        // after the crop result; null means nothing opened.
        shadowOf(activity).clearNextStartedActivities();
        // Delivers the cropper's result code and intent to the index screen under the crop
        // request's intent.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithTitleUpAndHiddenBannerAndUpCloses() {
        FramesIndexActivity activity = startFromLauncher();
        assertEquals("Select Photo from following",
                ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView_frmes_index).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        // After destroy, a camera broadcast must start nothing, which shows the screen stops
        // listening once it is gone.
        screen.destroy();
        app.sendBroadcast(new Intent("permission_granted").putExtra("action", "camera"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cameraAsksForBothPermissionsAndOpensCropperOnCameraOnceAllAreGranted() {
        FramesIndexActivity activity = startFromLauncher();
        activity.findViewById(R.id.camera_button).performClick();
        assertEquals(33, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // One denial among the two results stops everything, because PermissionModule returns
        // before it broadcasts.
        assertNull(answer(activity, 33, PERMISSION_GRANTED, PERMISSION_DENIED));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                photoSource(openCropper(answer(activity, 33, PERMISSION_GRANTED, PERMISSION_GRANTED))));

        // With both permissions already granted, the click skips the request and starts the
        // cropper straight away.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.camera_button).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                photoSource(openCropper(shadowOf(activity).getNextStartedActivityForResult())));
    }

    @Test
    public void galleryAsksForStorageAndOpensCropperOnGalleryOnlyWhenGranted() {
        FramesIndexActivity activity = startFromLauncher();
        activity.findViewById(R.id.local_gallery_button).performClick();
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denied storage permission sends no broadcast, so no cropper is started.
        assertNull(answer(activity, 22, PERMISSION_DENIED));
        assertEquals(Intent.ACTION_GET_CONTENT, photoSource(openCropper(answer(activity, 22, PERMISSION_GRANTED))));
    }

    @Test
    public void galleryCropOfAWidePhotoOpensFramesScreenWithASquareImage() throws Exception {
        // With a 1:1 ratio the cropper takes width min(300, 200·1/1) = 200 and height 200,
        // starting at x = (300−200)/2 = 50 and y = 0, so a 200-pixel square is expected.
        File photo = FramesActivityTest.writePhoto(300, 200, Color.BLUE);
        Intent frames = cropFromGallery(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(FramesActivity.class.getName(), frames.getComponent().getClassName());
        // selected_image holds a Uri string, whose path is the PNG the cropper wrote in the cache
        // folder.
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(frames.getStringExtra("selected_image")).getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    @Test
    public void cancelledOrUnreadablePhotoOpensNothing() throws Exception {
        // A cancelled pick makes the cropper return RESULT_CANCELED, and the screen then opens
        // nothing.
        assertNull(cropFromGallery(Activity.RESULT_CANCELED, null));

        File notAPhoto = new File(app.getCacheDir(), "note.txt");
        Files.write(notAPhoto.toPath(), "not a photo".getBytes());
        // BitmapFactory cannot decode this file, so the cropper's crop throws and it returns its
        // error code with the exception; the screen must still open nothing.
        assertNull(cropFromGallery(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPhoto))));
    }
}
