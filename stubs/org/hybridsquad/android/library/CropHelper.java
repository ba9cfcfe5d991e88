package org.hybridsquad.android.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the photo cropper library's CropHelper (org.hybridsquad.android.library; no
 * registry serves it; see BasePhotoCropActivity): the intents that take or pick a photo, the crop
 * itself, and the helpers the app calls. Only those members, and the crop that
 * BasePhotoCropActivity runs, are here.
 */
public class CropHelper {

    /** The request code of the gallery pick, as the app starts it. */
    public static final int REQUEST_PICK = 127;
    /** The request code of the camera capture, as the app starts it. */
    public static final int REQUEST_CAMERA = 128;
    /** The width of the cropped photo, in pixels (the app asks no other size). */
    static final int OUTPUT_X = 300;
    /** The height of the cropped photo, in pixels. */
    static final int OUTPUT_Y = 300;

    private CropHelper() {
    }

    /** Asks the camera app for a photo, written to params.uri. */
    public static Intent buildCaptureIntent(CropParams params) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        return intent;
    }

    /** Asks the gallery for a photo; the result's data is its URI. */
    public static Intent buildCropFromGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /** Deletes the file at the URI (a file: URI), if there is one. */
    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null || uri.getPath() == null || !"file".equals(uri.getScheme())) {
            return false;
        }
        File file = new File(uri.getPath());
        return file.exists() && file.delete();
    }

    /** The picture at the URI, or null when it can't be read or decoded. */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Crops the picture at source to the aspect of OUTPUT_X by OUTPUT_Y (the largest centred
     * part), scales it to that size and writes it to params.uri as a JPEG.
     *
     * @throws IOException when the source can't be read or decoded or the result can't be written
     */
    static void crop(Context context, Uri source, CropParams params) throws IOException {
        int outW = OUTPUT_X;
        int outH = OUTPUT_Y;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + source);
        }
        // Sample down while the picture stays at least twice the output size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= outW * 2
                && bounds.outHeight / (options.inSampleSize * 2) >= outH * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap picture = decode(context, source, options);
        if (picture == null) {
            throw new IOException("can't decode " + source);
        }

        int w = picture.getWidth();
        int h = picture.getHeight();
        Rect part;
        if ((long) w * outH > (long) h * outW) {
            int partW = (int) ((long) h * outW / outH);
            part = new Rect((w - partW) / 2, 0, (w - partW) / 2 + partW, h);
        } else {
            int partH = (int) ((long) w * outH / outW);
            part = new Rect(0, (h - partH) / 2, w, (h - partH) / 2 + partH);
        }
        Bitmap cropped = Bitmap.createBitmap(picture, part.left, part.top,
                Math.max(1, part.width()), Math.max(1, part.height()));
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, outW, outH, true);

        OutputStream out = null;
        try {
            out = openOutput(context, params.uri);
            if (out == null || !scaled.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("can't write " + params.uri);
            }
        } finally {
            close(out);
            if (scaled != cropped) {
                scaled.recycle();
            }
            if (cropped != picture) {
                cropped.recycle();
            }
            picture.recycle();
        }
    }

    /** A file: URI is written as a file, others through the content resolver. */
    private static OutputStream openOutput(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new FileOutputStream(uri.getPath());
        }
        return context.getContentResolver().openOutputStream(uri);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("can't read " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            close(in);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
