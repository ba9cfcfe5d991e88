package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the photo cropper library's BasePhotoCropActivity (org.hybridsquad.android.library;
 * no registry serves it). A subclass starts the camera (CropHelper.buildCaptureIntent, request
 * CropHelper.REQUEST_CAMERA = 128) or the gallery (buildCropFromGalleryIntent, REQUEST_PICK = 127)
 * for a result; this activity takes the result, crops the taken photo (at getCropParams().uri) or
 * the picked one (the result's data URI) and scales it to CropHelper.OUTPUT_X by OUTPUT_Y (crop),
 * writes it to getCropParams().uri, and reports onPhotoCropped(that uri). A cancelled result
 * reports onCropCancel, a photo that can't be read or written onCropFailed(message).
 * <p>
 * A test drives it by letting the camera or gallery answer: for the camera, write a picture to
 * getCropParams().uri and deliver RESULT_OK for request 128; for the gallery, deliver RESULT_OK for
 * request 127 with data whose URI points at a picture.
 */
public abstract class BasePhotoCropActivity extends Activity {

    public abstract CropParams getCropParams();

    public abstract void onPhotoCropped(Uri uri);

    public abstract void onCropCancel();

    public abstract void onCropFailed(String message);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CropParams params = getCropParams();
        if (params != null && params.uri == null) {
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            params.uri = Uri.fromFile(new File(dir, "crop_cache_file.jpg"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CropHelper.REQUEST_CAMERA && requestCode != CropHelper.REQUEST_PICK) {
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            onCropCancel();
            return;
        }
        if (resultCode != RESULT_OK) {
            onCropFailed("result " + resultCode);
            return;
        }
        CropParams params = getCropParams();
        Uri source = requestCode == CropHelper.REQUEST_CAMERA ? params.uri : (data == null ? null : data.getData());
        if (source == null) {
            onCropFailed("no photo was returned");
            return;
        }
        try {
            CropHelper.crop(this, source, params);
        } catch (IOException | RuntimeException e) {
            onCropFailed(e.getMessage());
            return;
        }
        onPhotoCropped(params.uri);
    }
}
