// Stand-in for support-mode RenderScript's Type (androidx.renderscript, not on a registry): an allocation's size.
package androidx.renderscript;

public class Type {

    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
