// Stand-in for the image cropper library, which isn't served here, written from this app's calls: the
// builder starts CropImageActivity for result with its options, and getActivityResult reads the answer.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 1001;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 1002;

    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_URI = "uri";
    static final String EXTRA_ERROR = "error";

    private CropImage() {
    }

    /** The photo is taken with the camera when camera is true, else picked; this app passes no source. */
    public static ActivityBuilder activity(Uri source, boolean camera) {
        return new ActivityBuilder(new Intent().putExtra(EXTRA_CAMERA, camera));
    }

    /** The cropper's answer in data, or null when it has none (a cancel). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {

        private final Intent options;

        private ActivityBuilder(Intent options) {
            this.options = options;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.putExtra(EXTRA_ASPECT_X, aspectRatioX).putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            options.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(options).setClass(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
