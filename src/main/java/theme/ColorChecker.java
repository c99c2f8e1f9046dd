package theme;

import android.view.Window;

import app.browser2.BrowserActivity;

public final class ColorChecker {
    /** The web views' text zoom, in percent. */
    public static int textZoom = 100;

    /** The window's bars take the page's colour. */
    public static void applyPageColor(BrowserActivity activity, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }
}
