// Stand-in for androidx.renderscript's RenderScript, which no registry here serves: only the members this app calls.
// There is no native runtime: the scripts run in plain Java.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Holds no native resources, so there is nothing to free. */
    public void destroy() {
    }
}
