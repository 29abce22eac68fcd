// Stand-in for androidx.renderscript (RenderScript support ships with Android's build tools, not a
// registry): the context that the allocations and the blur script below belong to; all work is
// done in Java on the caller's thread.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
