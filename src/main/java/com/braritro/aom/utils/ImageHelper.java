/*
 * Creates jpg files for captured photos and makes an upright copy of a photo from its EXIF
 * orientation tag. Content Uris are resolved to file paths through MediaStore so the EXIF data and
 * the bitmap can be read from disk.
 */
package com.braritro.aom.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo files for the camera and the crop screen.
 */
public class ImageHelper {

    private final Context context;

    public ImageHelper(Context context) {
        this.context = context;
    }

    /**
     * A new, uniquely named jpg in the app's pictures folder.
     */
    public File createImageFile() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable, and the app's
            // internal files folder is used then.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            dir.mkdirs();
            // createTempFile inserts a random part between prefix and suffix, so two calls in the
            // same millisecond still get different names; an IOException returns null.
            return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The image turned upright by its EXIF orientation, or the same Uri when it needs no turn.
     */
    public Uri checkExifRotation(Uri uri) {
        String path = getRealPathFromURI(uri, context);
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are handled; mirrored orientations and a missing tag
            // give 0, and the uri comes back unchanged.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return uri;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // For 90 or 270 the rotated bitmap swaps width and height, e.g. 4000x3000 becomes
            // 3000x4000.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            File file = createImageFile();
            FileOutputStream out = new FileOutputStream(file);
            // The copy is re-encoded at quality 90 without the EXIF tag, so it will not be turned
            // again; the source file is left as it is.
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return uri;
        }
    }

    /**
     * The file path behind a file: or content: Uri.
     */
    public static String getRealPathFromURI(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // A null cursor falls back to the Uri's own path; a cursor with no rows gives null.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
