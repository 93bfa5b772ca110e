// Stand-in for support-mode RenderScript's Allocation (androidx.renderscript, not on a registry): a copy of a
// bitmap's pixels (ARGB ints) that scripts read and write and copyTo writes back into a bitmap.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_SCRIPT = 1;
    public static final int USAGE_GRAPHICS_TEXTURE = 2;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    private final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        pixels = new int[type.x * type.y];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    /**
     * Mipmap control and usage are ignored in this stub; the pixels are copied the same way
     * whatever they say.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return createFromBitmap(rs, bitmap);
    }

    public static Allocation createTyped(RenderScript rs, Type type, MipmapControl mips, int usage) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        if (bitmap.getWidth() != type.x || bitmap.getHeight() != type.y) {
            throw new RSIllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
        }
        bitmap.setPixels(pixels, 0, type.x, 0, 0, type.x, type.y);
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, Allocation data, int dataXoff, int dataYoff) {
        for (int row = 0; row < h; row++) {
            System.arraycopy(data.pixels, (dataYoff + row) * data.type.x + dataXoff, pixels, (yoff + row) * type.x + xoff, w);
        }
    }

    /**
     * Empty in this stub, whereas the real destroy releases the allocation's resources.
     */
    public void destroy() {
    }
}
