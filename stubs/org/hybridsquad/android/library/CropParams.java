package org.hybridsquad.android.library;

import android.net.Uri;

/**
 * Stand-in for the photo cropper library's CropParams (org.hybridsquad.android.library; no
 * registry serves it; see BasePhotoCropActivity): what a crop is asked to do. The cropped photo is
 * written to uri as a JPEG of outputX by outputY pixels.
 */
public class CropParams {

    /** Whether the taken or picked photo is cropped; if not, it is delivered as it is. */
    public boolean enable;

    /**
     * Where the taken photo is put and the cropped one written. BasePhotoCropActivity sets a file in
     * the app's cache when it is left null.
     */
    public Uri uri;

    /** The width of the cropped photo, in pixels. */
    public int outputX = 300;

    /** The height of the cropped photo, in pixels. */
    public int outputY = 300;
}
