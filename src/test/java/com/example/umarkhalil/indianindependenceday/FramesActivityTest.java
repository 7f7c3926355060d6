/*
 * Drives FramesActivity under Robolectric with a 200×200 all-blue PNG, passed in as a Uri string.
 * Frames are recognised by their top-left pixel and the photo by its blue pixels. The constructor
 * writes the photo before each test, and open() builds the activity and idles it. The tests cover
 * the first layout, choosing a thumbnail, saving the framed view into the Photo Frames folder, and
 * a save that is refused because its file names are already taken.
 */
package com.example.umarkhalil.indianindependenceday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Written again for each test, since JUnit builds one instance per test method.
     */
    private final File photo;

    public FramesActivityTest() throws IOException {
        photo = writePhoto(200, 200, Color.BLUE);
    }

    /** A real PNG file of one colour in the app's cache folder. */
    static File writePhoto(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The name depends only on the width, so a second call with the same width overwrites the
        // earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo-" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the screen as the index screen does, with the photo's Uri string under "selected_image". */
    private FramesActivity open() {
        Intent intent = new Intent(app, FramesActivity.class)
                .putExtra("selected_image", Uri.fromFile(photo).toString());
        FramesActivity activity = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
        // Runs the main-thread tasks posted during setup, so the views hold their images before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int frameColour(int frame) {
        // A frame's colour at (0,0) is what the tests compare against the overlay, the thumbnails
        // and the saved image.
        return BitmapFactory.decodeResource(app.getResources(), frame).getPixel(0, 0);
    }

    private static Bitmap bitmapOf(ImageView view) {
        // The cast throws if the drawable is not a BitmapDrawable, and a null drawable throws too;
        // either way the test fails here.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void opensWithPhotoFirstFrameAndTenThumbnailsAndUpCloses() throws InterruptedException {
        FramesActivity activity = open();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageview_original)).getDrawable());
        assertEquals(frameColour(R.drawable.frame_1),
                bitmapOf(activity.findViewById(R.id.imageview_overlay)).getPixel(0, 0));
        RecyclerView thumbnails = activity.findViewById(R.id.horizontal_recycler_view);
        assertEquals(10, thumbnails.getAdapter().getItemCount());
        // Only the first thumbnail starts selected, matching frame_1 on the overlay.
        assertTrue(thumbnails.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertFalse(thumbnails.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // Picasso loads each thumbnail, the frame over a small copy of the photo, on its own threads.
        ImageView frame = thumbnails.getChildAt(0).findViewById(R.id.imageView);
        ImageView copy = thumbnails.getChildAt(0).findViewById(R.id.original_image);
        // Up to 100 rounds, each a 20 ms sleep plus 100 ms of looper time, which is about 2
        // seconds of real time. The loop stops as soon as both images are set; if they never load,
        // bitmapOf below fails on a null drawable.
        for (int wait = 0; wait < 100 && (frame.getDrawable() == null || copy.getDrawable() == null); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(frameColour(R.drawable.frame_1), bitmapOf(frame).getPixel(0, 0));
        // Reads a pixel away from the corner, so the value comes from the photo copy.
        assertEquals(Color.BLUE, bitmapOf(copy).getPixel(75, 75));
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.toolBar_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolBar_image).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView_frames).getVisibility());

        // This is the toolbar's up item, and handling it must finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAThumbnailSelectsItAndLaysItsFrameAtThePhotoSize() throws IOException {
        FramesActivity activity = open();
        // The photo as the screen reads it; under Robolectric, MediaStore gives a bitmap of its own size.
        Bitmap read = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(photo));
        RecyclerView thumbnails = activity.findViewById(R.id.horizontal_recycler_view);
        // Clicks the frame image inside the third holder, position 2, rather than the item's root
        // view.
        thumbnails.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(thumbnails.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(thumbnails.findViewHolderForAdapterPosition(0).itemView.isSelected());
        Bitmap overlay = bitmapOf(activity.findViewById(R.id.imageview_overlay));
        // The frame is scaled to the bitmap the screen reads, so both sides are compared against
        // read and not against the 200-pixel file.
        assertEquals(read.getWidth(), overlay.getWidth());
        assertEquals(read.getHeight(), overlay.getHeight());
        // Position 2 is expected to show frame_3, just as position 0 shows frame_1.
        assertEquals(frameColour(R.drawable.frame_3), overlay.getPixel(0, 0));
    }

    @Test
    public void saveWritesTheFramedViewIntoPhotoFramesAndCloses() {
        FramesActivity activity = open();
        View framed = activity.findViewById(R.id.fina_image);
        activity.findViewById(R.id.toolBar_image).performClick();

        // listFiles returns null when the folder is missing, so the length check below would then
        // fail with an exception.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Photo Frames").listFiles();
        assertEquals(1, saved.length);
        // The name is indianframes-<time>.jpg; the next test builds the exact time format.
        assertTrue(saved[0].getName().matches("indianframes-.+\\.jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(framed.getWidth(), image.getWidth());
        assertEquals(framed.getHeight(), image.getHeight());
        // side is the shorter edge, and the frame check sits 2 pixels below where a centred square
        // of that side starts. For example, a 480×320 image gives side 320 and row (320−320)/2+2 =
        // 2, while a 320×480 image gives row 82.
        int side = Math.min(image.getWidth(), image.getHeight());
        assertEquals(Color.BLUE, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        assertEquals(frameColour(R.drawable.frame_1),
                image.getPixel(image.getWidth() / 2, (image.getHeight() - side) / 2 + 2));
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        // The first broadcast sent must be the media scan for the saved file's path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveRefusesAnExistingFileOfTheSameName() throws IOException {
        FramesActivity activity = open();
        File folder = new File(Environment.getExternalStorageDirectory(), "Photo Frames");
        // mkdir returns false when the folder already exists, so this also asserts that the folder
        // starts absent.
        assertTrue(folder.mkdir());
        long now = System.currentTimeMillis();
        // Makes five names, one per second from now in the format MM-dd-yy hh-mm-ss, so a save
        // stamped a few seconds later still meets an existing name.
        for (long second = 0; second < 5; second++) {
            CharSequence time = DateFormat.format("MM-dd-yy hh-mm-ss", now + second * 1000);
            assertTrue(new File(folder, "indianframes-" + time + ".jpg").createNewFile());
        }
        activity.findViewById(R.id.toolBar_image).performClick();

        assertEquals("File With Same Name Already Exist", ShadowToast.getTextOfLatestToast());
        // No file was added beyond the five.
        assertEquals(5, folder.listFiles().length);
    }
}
