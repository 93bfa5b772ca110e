/*
 * Polls frames from FrameSource on its own HandlerThread, about every FRAME_INTERVAL_MS ms. Each
 * frame is shown in the preview and decoded with ZXing, and the loop stops at the first decoded
 * text, which is returned on the main thread. The thread lives from onResume to onPause, so each
 * resume starts a fresh loop and a pause stops it. AUTO_FOCUS and USE_FLASH are only logged here.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.Utils;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import devicecamera.FrameSource;

/**
 * Scans a group code with the camera. While resumed it reads the camera's frames on a background
 * thread and decodes each one; the first code found is returned with CommonStatusCodes.SUCCESS and
 * the text in the "Barcode" extra. Back cancels.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    private static final String TAG = "BarcodeCaptureActivity";
    /**
     * Public extra keys; callers read BARCODE from the result intent.
     */
    public static final String AUTO_FOCUS = "AutoFocus";
    public static final String USE_FLASH = "UseFlash";
    public static final String BARCODE = "Barcode";
    /**
     * Delay before the next poll when there is no frame or no code, which means at most about 10
     * polls a second.
     */
    private static final long FRAME_INTERVAL_MS = 100;

    private ImageView preview;
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public static Intent createIntent(Context context, boolean autoFocus, boolean useFlash) {
        Intent intent = new Intent(context, BarcodeCaptureActivity.class);
        intent.putExtra(AUTO_FOCUS, autoFocus);
        intent.putExtra(USE_FLASH, useFlash);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        preview = (ImageView) findViewById(R.id.barcode_preview);
        Utils.logd(TAG, "Auto focus: " + getIntent().getBooleanExtra(AUTO_FOCUS, false)
                + ", flash: " + getIntent().getBooleanExtra(USE_FLASH, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is made on each resume because onPause quits the old looper, and a quit
        // looper cannot run again.
        cameraThread = new HandlerThread(TAG);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        cameraHandler.post(readFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending poll is removed before the looper quits. A decode already running still
        // finishes and may post its result.
        cameraHandler.removeCallbacks(readFrame);
        cameraThread.quit();
    }

    private final Runnable readFrame = new Runnable() {
        @Override
        public void run() {
            // A null frame means there is nothing to read yet, and the poll is simply scheduled
            // again.
            final Bitmap frame = FrameSource.nextFrame();
            if (frame != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preview.setImageBitmap(frame);
                    }
                });
                final String code = decode(frame);
                if (code != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            returnCode(code);
                        }
                    });
                    // Returning without scheduling again ends the loop after the first code.
                    return;
                }
            }
            // Looper.myLooper() is the camera thread's looper here, so the next poll runs on the
            // same thread.
            new Handler(Looper.myLooper()).postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    /**
     * Copies the bitmap into ARGB ints row by row with stride equal to width; a 640x480 frame, for
     * example, gives 307200 ints. HybridBinarizer turns their luminance into black and white for
     * the reader.
     */
    private String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        // One reader instance is shared by every call, so decoding is done while holding its lock.
        synchronized (reader) {
            try {
                Result result = reader.decode(bitmap);
                return result.getText();
            } catch (NotFoundException e) {
                return null;
            }
        }
    }

    private void returnCode(String code) {
        // Skips a result that arrives after the activity has already started finishing.
        if (isFinishing()) {
            return;
        }
        Utils.logd(TAG, "Barcode read: " + code);
        Intent data = new Intent();
        data.putExtra(BARCODE, code);
        // The caller gets CommonStatusCodes.SUCCESS as the result code and the text in the BARCODE
        // extra.
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }
}
