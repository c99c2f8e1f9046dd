package config;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** The app's settings. */
public final class AppConfig {
    public static String startUrl = "https://example.com/";
    /** true: the X5 SDK's view; false: the system WebView. */
    public static boolean x5Engine = true;
    /** Comma-separated parts of the addresses that the shell keeps; empty keeps all. */
    public static String internalUrlPatterns = "";
    public static String pageFinishedScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean extraScriptEnabled = false;
    public static String themeColor = "";
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static boolean customViewDisabled = false;
    public static String orientation = "";
    public static boolean fullscreenDefault = false;
    public static boolean showPopupOnCustomView = false;
    public static SharedPreferences sharedPrefs;

    public static void saveData(String base64, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }
}
