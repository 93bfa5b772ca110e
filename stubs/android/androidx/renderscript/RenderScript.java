// Stand-in for support-mode RenderScript (androidx.renderscript, shipped with the build tools, not on a registry):
// a context object only; the blur runs in plain Java (see ScriptIntrinsicBlur).
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
