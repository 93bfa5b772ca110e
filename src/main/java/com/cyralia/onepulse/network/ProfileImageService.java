/*
 * Turns an image Uri into a square JPEG within the user's avatar size limit, uploads it, then sets
 * the returned image path as the user's avatar. onHandleIntent runs on the IntentService worker
 * thread and calls processImageFile, which decodes, rotates, crops and compresses the image into a
 * cache file. It then calls updateInformation, which sends that file with OnePulseApi.sendAvatar
 * and, on a usable reply, calls OnePulseApi.updateUser. Success stores the new User on the
 * application object and posts UpdateUserDetailsEvent; failures post UpdateProfileImageEvent with
 * either a message or the VolleyError. The service itself is the error listener for both requests,
 * so either network failure ends in onErrorResponse.
 */
package com.cyralia.onepulse.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.UpdateProfileImageEvent;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.other.Constants;
import com.cyralia.onepulse.utils.CameraUtils;
import com.cyralia.onepulse.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper service to allow users to update their profile image
 */
public class ProfileImageService extends IntentService implements Response.ErrorListener {

    private static final String TAG = ProfileImageService.class.getSimpleName();
    /**
     * Extra key under which createIntent stores the Uri as a String and onHandleIntent reads it
     * back.
     */
    public static final String URI = "URI";

    public static Intent createIntent(final Context context, final Uri fileUri) {
        // fileUri must not be null, since toString is called on it here.
        return new Intent(context, ProfileImageService.class).putExtra(URI, fileUri.toString());
    }

    public ProfileImageService() {
        // TAG also becomes the name of the IntentService worker thread.
        super(TAG);
    }

    private User getCurrentUser() {
        // Casts the application context to OnePulseApp, so this service works only inside that
        // application; the result supplies the avatar size limit and the data token.
        return ((OnePulseApp) getApplicationContext()).getCurrentUser();
    }

    /**
     * Null is ignored and an IOException from close is printed but not rethrown, so cleanup on
     * error paths cannot replace the original outcome.
     */
    private static void closeQuietly(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            Utils.logd(TAG, "onHandleIntent");
            // With no URI extra, getStringExtra gives null and Uri.parse throws, which the catch
            // below reports as avatar_updating_error.
            final Uri imageUri = Uri.parse(intent.getStringExtra(URI));
            // processImageFile returns null on every handled failure, and updateInformation turns
            // that null into the error event.
            File compressFile = processImageFile(imageUri);
            updateInformation(compressFile);
        } catch (NullPointerException e) {
            // missing extra or undecodable image
            returnError(getString(R.string.avatar_updating_error));
        }
    }

    private File processImageFile(final Uri imageUri) {
        Utils.logd(TAG, "processing Image File...");
        final ParcelFileDescriptor parcelFileDescriptor;
        final FileDescriptor fileDescriptor;
        try {
            // Opened read-only; a FileNotFoundException from the resolver makes the method return
            // null.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            if (fileDescriptor == null) {
                Utils.logd(TAG, "File descriptor is null");
                // The descriptor is closed before each early return so it does not leak.
                closeQuietly(parcelFileDescriptor);
                return null;
            }
        } catch (FileNotFoundException e) {
            //If there's no fileDescriptor return null
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        // Target edge length used to pick the subsampling factor.
        int imageSize = 960;
        int width = options.outWidth;
        int height = options.outHeight;
        Utils.logd(TAG, "Original image W: " + width + " photo H: " + height);
        // BitmapFactory reports -1 for both sizes when it cannot read the data, so this catches
        // undecodable input.
        if (height < 1 || width < 1) {
            closeQuietly(parcelFileDescriptor);
            return null;
        }

        // Integer division: for 4000x3000, max(4000/960, 3000/960) = max(4, 3) = 4, so the decode
        // is about 1000x750. An image under 960 on both sides gives 0, which the decoder treats as
        // no subsampling.
        final int scaleFactor = Math.max(width / imageSize, height / imageSize);

        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;

        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        // The descriptor is no longer needed once the pixels are decoded.
        closeQuietly(parcelFileDescriptor);
        // Rotation needs a file path; when CameraUtils cannot give one, the bitmap is used as
        // decoded.
        String path = CameraUtils.getPath(this, imageUri);
        if (path != null) {
            int rotate = CameraUtils.needToRotateBitmap(image, path);
            if (rotate != 0) {
                //rotate image
                image = CameraUtils.rotateBitmap(image, rotate);
            }
        }

        Bitmap correctImage;
        // Landscape or square: keeps a centred square whose side is the height. For 1000x750, x =
        // 500 - 375 = 125, giving 750x750.
        if (image.getWidth() >= image.getHeight()) {
            correctImage = Bitmap.createBitmap(
                    image,
                    image.getWidth() / 2 - image.getHeight() / 2,
                    0,
                    image.getHeight(),
                    image.getHeight()
            );
        } else {
            // Portrait: keeps a centred square whose side is the width. For 750x1000, y = 500 -
            // 375 = 125.
            correctImage = Bitmap.createBitmap(
                    image,
                    0,
                    image.getHeight() / 2 - image.getWidth() / 2,
                    image.getWidth(),
                    image.getWidth()
            );
        }

        width = correctImage.getWidth();
        height = correctImage.getHeight();
        Utils.logd(TAG, "Image after crop W: " + width + " image H: " + height);

        //Compress image
        int compressQuality = 100;      //set quality = 100%
        // Size limit in megabytes from the current user's avatar settings; the user and its avatar
        // must both be present.
        float maxMbSize = getCurrentUser().getAvatar().getMaxSizeInMBytes();
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        // Tries quality 100, 95, and so on down to 5, at most 20 passes, and stops at the first
        // result within the limit. If none fits, the quality-5 bytes are left in the stream and
        // still saved.
        do {
            int bmpSize;
            // Clears the previous attempt so the stream holds only the latest encoding.
            bmpStream.reset();
            correctImage.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream);
            byte[] bmpPicByteArray = bmpStream.toByteArray();
            // Size in whole KB, truncated. With a 1.0 MB limit the bound is 1024 KB: 1,500,000
            // bytes gives 1464 KB and the loop continues, while 1,049,000 bytes gives 1024 KB and
            // passes.
            bmpSize = bmpPicByteArray.length / 1024;
            // Used only to format the log line to two decimals.
            BigDecimal line = new BigDecimal((float) bmpSize / 1024);
            Utils.logd(TAG, "Image quality = " + compressQuality + "%; image size = "
                    + line.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "MB (target = " + maxMbSize + "MB)");
            // Lowered before the check, so after a break the variable is 5 below the quality
            // actually used; it is not read afterwards.
            compressQuality -= 5;

            if (bmpSize <= (maxMbSize * 1024)) {
                try {
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                    // returns the kept bytes.
                    bmpStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }

        } while (compressQuality > 0);

        //create file
        final String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name has one-second resolution, so two runs in the same second write to the same
        // cache file.
        final File imageFile = new File(getCacheDir(), fileName);
        BufferedOutputStream bos = null;
        try {
            // Writes the final compressed bytes; on an IOException the stream is closed quietly
            // and null is returned, which becomes the error event.
            bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            bos.write(bmpStream.toByteArray());
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(bos);
            return null;
        }
        return imageFile;
    }

    /*Sending image to server and then
    * execute OnePulseApi.updateUser(...)*/
    private void updateInformation(final File compressedImage) {
        Utils.logd(TAG, "update Information...");
        // A null file means processing failed, so no request is sent.
        if (compressedImage == null) {
            returnError(getString(R.string.avatar_updating_error));
            return;
        }
        Utils.logd(TAG, "Uploading image on server...");

        // The file goes up first; only the image path in its reply is used for the user update.
        OnePulseApi.sendAvatar(
                TAG,
                compressedImage,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.logd(TAG, "onResponse: " + response);
                        if (response != null) {
                            // optString gives an empty string for a missing key, so isEmpty covers
                            // both a missing and a blank path.
                            String imagePath = response.optString(Constants.IMAGE_PATH);
                            if (!TextUtils.isEmpty(imagePath)) {
                                //Create profile object
                                JSONObject avatarJson = null;
                                try {
                                    // Builds {"avatar": {"value": imagePath}} from the AVATAR and
                                    // VALUE keys.
                                    avatarJson = new JSONObject();
                                    avatarJson.put(Constants.VALUE, imagePath);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    avatarJson = null;
                                }
                                JSONObject userJson = null;
                                if (avatarJson != null) {
                                    try {
                                        userJson = new JSONObject();
                                        userJson.put(Constants.AVATAR, avatarJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A null userJson means a put failed above, and this is reported
                                // as the generic error.
                                if (userJson != null) {
                                    Utils.logd(TAG, "Updating user's avatar...");
                                    // Sends the avatar JSON with the current user's data token; a
                                    // failure reaches onErrorResponse through
                                    // ProfileImageService.this.
                                    OnePulseApi.updateUser(
                                            TAG,
                                            userJson.toString(),
                                            getCurrentUser().getDataToken(),
                                            new Response.Listener<User>() {
                                                @Override
                                                public void onResponse(User response) {
                                                    Utils.logd(TAG, "Updated user: " + response.getUserJSON());
                                                    ((OnePulseApp) getApplicationContext()).setUser(response);
                                                    EventBus.getDefault().post(UpdateUserDetailsEvent.newBuilder()
                                                            .setUserGettingSucceed(true)
                                                            .build());
                                                }
                                            },
                                            ProfileImageService.this
                                    );
                                } else {
                                    returnError(getString(R.string.avatar_updating_error));
                                }
                            } else {
                                returnError(getString(R.string.avatar_updating_error));
                            }
                        } else {
                            returnError(getString(R.string.avatar_updating_error));
                        }
                    }
                },
                this
        );
    }

    /**
     * Failures post UpdateProfileImageEvent, and success posts a different event type, so
     * listeners must subscribe to both.
     */
    private void returnError(final String message) {
        EventBus.getDefault().post(new UpdateProfileImageEvent(message));
    }

    private void returnException(VolleyError volleyError) {
        EventBus.getDefault().post(new UpdateProfileImageEvent(volleyError));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shared by sendAvatar and updateUser, so the event does not say which request failed.
        returnException(error);
    }
}
