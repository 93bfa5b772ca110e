// Stand-in for support-mode RenderScript's argument error (androidx.renderscript, not on a registry).
package androidx.renderscript;

public class RSIllegalArgumentException extends RuntimeException {

    public RSIllegalArgumentException(String message) {
        super(message);
    }
}
