// Stand-in for the unserved StatusBarUtil (com.jaeger.library): only the members this app calls.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Colours the status bar. */
    public static void setColor(Activity activity, int color) {
        // Alpha 0 leaves the colour as given here; the library's two-argument setColor darkens it
        // by its default alpha, 112.
        setColor(activity, color, 0);
    }

    /** Colours the status bar, darkened by a black layer of the given alpha (0-255). */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        float keep = 1f - Math.max(0, Math.min(255, statusBarAlpha)) / 255f;
        int shaded = Color.argb(Color.alpha(color), Math.round(Color.red(color) * keep),
                Math.round(Color.green(color) * keep), Math.round(Color.blue(color) * keep));
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(shaded);
    }
}
