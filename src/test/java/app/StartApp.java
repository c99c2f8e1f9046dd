/*
 * Builds a launcher intent that may carry a page address from a system property, then drives
 * BrowserActivity through Robolectric's full create–start–resume setup. It then picks the platform
 * WebView behind the chosen engine and prints the class of the activity's current view, the
 * address field's text and the last URL recorded by that view's shadow.
 */
package app;

import android.content.Intent;
import android.net.Uri;

import app.browser2.BrowserActivity;
import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric, and prints the screen.
 * -Durl=ADDRESS opens that address; -Dengine=system picks the system WebView instead of X5.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Any value other than "system" selects X5, including an absent property. The flag is set
        // before the activity is built, and it is also read below to choose which view to inspect.
        AppConfig.x5Engine = !"system".equals(System.getProperty("engine"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String url = System.getProperty("url");
        // An empty property is treated like a missing one, so the intent then carries no data.
        if (url != null && !url.isEmpty()) {
            intent.setData(Uri.parse(url));
        }
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // For X5 the cast is needed because shadowOf only accepts a platform WebView; this works
        // only if getView() returns one under Robolectric.
        android.webkit.WebView page = AppConfig.x5Engine
                ? (android.webkit.WebView) activity.x5WebView.getView() : activity.sysWebViewWrapper;
        System.out.println("engine: " + (AppConfig.x5Engine ? "X5 SDK (" + activity.currentView.getClass().getName() + ")"
                : "system WebView (" + activity.currentView.getClass().getName() + ")"));
        System.out.println("URL field: \"" + activity.urlEditText.getText() + "\"");
        System.out.println("loaded address: " + shadowOf(page).getLastLoadedUrl());
    }
}
