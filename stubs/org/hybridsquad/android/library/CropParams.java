package org.hybridsquad.android.library;

import android.net.Uri;

/**
 * Stand-in for the photo cropper library's CropParams (org.hybridsquad.android.library; no
 * registry serves it; see BasePhotoCropActivity): what a crop is asked to do. The cropped photo is
 * written to uri as a JPEG of CropHelper.OUTPUT_X by OUTPUT_Y pixels.
 */
public class CropParams {

    /**
     * Whether the taken or picked photo is cropped. The app sets it before every capture or pick and
     * always to true, so the stand-in always crops and does not read it.
     */
    public boolean enable;

    /**
     * Where the taken photo is put and the cropped one written. BasePhotoCropActivity sets a file in
     * the app's cache when it is left null.
     */
    public Uri uri;
}
