package com.cyralia.onepulse.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera capture for the avatar: the photo goes to a file whose Uri is kept between
 * getPhotoIntent and the activity result. Also reads a picture's EXIF orientation.
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";

    private static Uri fileUri;

    public static void setFileUri(Uri uri) {
        fileUri = uri;
    }

    public static Uri getFileUri() {
        return fileUri;
    }

    /**
     * A capture intent writing, through the FileProvider, to a new file in the app's pictures
     * folder. The file's own Uri is stored for getBitmapUriFromCamera.
     */
    public static Intent getPhotoIntent(Activity activity) throws IOException {
        File photoFile = createImageFile(activity);
        setFileUri(Uri.fromFile(photoFile));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = context.getCacheDir();
        }
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * The photo's Uri: the file written by the camera app, else the Uri in the result, else the
     * result's thumbnail saved to a file. Null when there is no photo.
     */
    public static Uri getBitmapUriFromCamera(Activity activity, Intent data, Uri savedFileUri) {
        if (savedFileUri != null && savedFileUri.getPath() != null) {
            File file = new File(savedFileUri.getPath());
            if (file.exists() && file.length() > 0) {
                return savedFileUri;
            }
        }

        if (data != null) {
            if (data.getData() != null) {
                return data.getData();
            }

            if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                try {
                    File file = createImageFile(activity);
                    FileOutputStream out = new FileOutputStream(file);
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    return Uri.fromFile(file);
                } catch (IOException e) {
                    Utils.logd(TAG, "saving thumbnail failed: " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * The file path behind a file or media Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                Utils.logd(TAG, "getPath failed: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Degrees the picture at path must be turned clockwise to stand upright (0, 90, 180 or 270),
     * from its EXIF orientation.
     */
    public static int needToRotateBitmap(Bitmap bitmap, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Utils.logd(TAG, "reading EXIF failed: " + e.getMessage());
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
