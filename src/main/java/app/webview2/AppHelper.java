package app.webview2;

public final class AppHelper {
    /** The screen width in pixels, set at the start. */
    public static int screenWidth;
}
