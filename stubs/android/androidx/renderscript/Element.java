// Stand-in for support-mode RenderScript's Element (androidx.renderscript, not on a registry): only 4 x 8-bit
// pixels (RGBA_8888) are used.
package androidx.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
