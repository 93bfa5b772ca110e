// Stand-in for support-mode RenderScript's blur intrinsic (androidx.renderscript, not on a registry): a real blur
// of the input allocation's pixels in Java, three box passes each way approximating a Gaussian of
// sigma = 0.4 * radius + 0.6 (as the intrinsic uses), on premultiplied channels.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = input.getType().x;
        int height = input.getType().y;
        if (output.getType().x != width || output.getType().y != height) {
            throw new RSIllegalArgumentException("Input and output sizes differ.");
        }
        int n = width * height;
        int[][] channels = new int[4][n];
        for (int i = 0; i < n; i++) {
            int pixel = input.pixels[i];
            int alpha = pixel >>> 24;
            channels[0][i] = alpha;
            channels[1][i] = ((pixel >> 16) & 0xFF) * alpha / 255;
            channels[2][i] = ((pixel >> 8) & 0xFF) * alpha / 255;
            channels[3][i] = (pixel & 0xFF) * alpha / 255;
        }
        int[] boxes = boxRadii(0.4f * radius + 0.6f);
        int[] scratch = new int[n];
        for (int[] channel : channels) {
            for (int box : boxes) {
                boxPass(channel, scratch, width, height, box, 1, width);
                boxPass(scratch, channel, height, width, box, width, 1);
            }
        }
        for (int i = 0; i < n; i++) {
            int alpha = channels[0][i];
            int red = alpha == 0 ? 0 : Math.min(255, channels[1][i] * 255 / alpha);
            int green = alpha == 0 ? 0 : Math.min(255, channels[2][i] * 255 / alpha);
            int blue = alpha == 0 ? 0 : Math.min(255, channels[3][i] * 255 / alpha);
            output.pixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
    }

    public void destroy() {
    }

    /** Radii of three box filters whose sum of variances matches sigma squared. */
    private static int[] boxRadii(float sigma) {
        double ideal = Math.sqrt(12 * sigma * sigma / 3 + 1);
        int lower = (int) Math.floor(ideal);
        if (lower % 2 == 0) {
            lower--;
        }
        int upper = lower + 2;
        long m = Math.round((12 * sigma * sigma - 3 * lower * lower - 12 * lower - 9) / (-4.0 * lower - 4));
        int[] radii = new int[3];
        for (int i = 0; i < 3; i++) {
            radii[i] = ((i < m ? lower : upper) - 1) / 2;
        }
        return radii;
    }

    /**
     * One box pass along lines: `lines` lines of `length` samples, sample k of line j at j * lineStep + k * step;
     * edges repeat the border sample.
     */
    private static void boxPass(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        if (r <= 0) {
            for (int j = 0; j < lines; j++) {
                for (int k = 0; k < length; k++) {
                    out[j * lineStep + k * step] = in[j * lineStep + k * step];
                }
            }
            return;
        }
        int size = 2 * r + 1;
        for (int j = 0; j < lines; j++) {
            int base = j * lineStep;
            long sum = 0;
            for (int k = -r; k <= r; k++) {
                sum += in[base + clamp(k, length) * step];
            }
            for (int k = 0; k < length; k++) {
                out[base + k * step] = (int) ((sum + size / 2) / size);
                sum += in[base + clamp(k + r + 1, length) * step] - in[base + clamp(k - r, length) * step];
            }
        }
    }

    private static int clamp(int k, int length) {
        return k < 0 ? 0 : (k >= length ? length - 1 : k);
    }
}
