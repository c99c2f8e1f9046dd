/*
 * Runs when the application is created, before its activities. It keeps the application context in
 * a static field and stores the display width in pixels in AppHelper.screenWidth.
 */
package app.browser2;

import android.app.Application;
import android.content.Context;

import app.webview2.AppHelper;

public class InitApplication extends Application {
    public static Context appContext;
    public static boolean enabled;
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppHelper.screenWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
