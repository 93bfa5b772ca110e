// Stand-in for the device camera, which this machine does not have: it hands out, in order, the
// frames that were put into it (by a test), and nothing when none were.
package devicecamera;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class FrameSource {

    private static final ConcurrentLinkedQueue<Bitmap> frames = new ConcurrentLinkedQueue<>();

    private FrameSource() {
    }

    /** Puts a frame in front of the camera. */
    public static void put(Bitmap frame) {
        frames.add(frame);
    }

    /** The next frame the camera captured, or null when there is none. */
    public static Bitmap nextFrame() {
        return frames.poll();
    }
}
