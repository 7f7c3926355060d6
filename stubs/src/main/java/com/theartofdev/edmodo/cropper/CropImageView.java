// Stand-in for the image cropper library, which isn't served here: only the option this app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** Whether crop guidelines are drawn; the stand-in shows no crop window, so it only accepts it. */
    public enum Guidelines {
        ON
    }
}
