// Stand-in for the image cropper library's crop screen, which isn't served here. It takes the photo with
// the camera or picks it from the gallery, crops the largest centred region of the asked aspect ratio,
// writes it as a PNG file in the app's cache folder and returns that file's Uri. It shows no crop window.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_PHOTO_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE));
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = getIntent().getBooleanExtra(CropImage.EXTRA_CAMERA, false)
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(pick, PICK_PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, Uri.fromFile(crop(data))));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                        new Intent().putExtra(CropImage.EXTRA_ERROR, e));
            }
        }
        finish();
    }

    private File crop(Intent data) throws IOException {
        Bitmap photo;
        if (data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                photo = BitmapFactory.decodeStream(in);
            }
        } else {
            photo = data.getParcelableExtra("data");
        }
        if (photo == null) {
            throw new IOException("The photo can't be read");
        }
        int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        int width = Math.min(photo.getWidth(), photo.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2,
                (photo.getHeight() - height) / 2, width, height);
        File file = new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
