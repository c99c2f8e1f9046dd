/*
 * Builds and configures one GestureWebView and its ProgressBar for a BrowserActivity. The
 * constructor first attaches a JavaScript bridge and restores the saved text zoom. It then sets
 * WebSettings, styles the progress bar, and installs the page and chrome clients last.
 * animateProgress drives progress through a ValueAnimator and replaces any animation still
 * running. Fields such as customView, customViewCallback and videoProgressView are public and
 * mutable.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser2.BrowserActivity;
import app.browser2.InitApplication;
import app.browser2.StringDecoder;
import app.browser.core.web.GestureWebView;

import app.browser.BrowserWebClient;
import config.AppConfig;
import theme.ColorChecker;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class WebViewManager {
    public final GestureWebView webView;
    public final ProgressBar progressBar;
    public WebSettings settings;
    public ValueAnimator progressAnimator;
    public int progress = 0;
    public View customView;
    public View videoProgressView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public final BrowserActivity activity;
    public final Context context;


    public WebViewManager(BrowserActivity activity, GestureWebView webView, ProgressBar progressBar, BrowserActivity context) {
        // Both clients receive this before any field is assigned. Anything they read from it
        // during their own construction is still null or 0.
        var wClient = new BrowserWebClient(1, this);
        var cClient = new WebChromeHandler(this);

        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;

        this.context = context;
        this.settings = this.webView.getSettings();
        var jsBridge = new JsBridge(this);
        tag();
        Parcel.obtain();
        // Page scripts reach jsBridge through a global name that is decoded from the literal
        // below.
        this.webView.addJavascriptInterface(jsBridge, StringDecoder.decodeField(decodeText(
                "Y8O5xIliw7nEiXc3eGt4SVBIbE1lWXhJTnFZWFpoWDI5aWFzZVV4NWpFZys2ZmlNTzh4SU09YsO5xIlmxavEiw==")));

        this.settings.setBlockNetworkImage(false);
        Context appContext = InitApplication.appContext;
        // Throws IllegalStateException if the application context has not been set yet.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The current ColorChecker.textZoom is the fallback when no "ts" value is stored.
        int textZoom = ColorChecker.textZoom;
        SharedPreferences prefs = AppConfig.sharedPrefs;
        tag();
        Collections.emptySet();
        if (prefs == null) {
            // The "spn" preferences file is opened once, on first need, and cached on AppConfig
            // for later readers.
            AppConfig.sharedPrefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences sharedPrefs = AppConfig.sharedPrefs;
        tag();
        sink("ts", "ts");
        // Stored zoom below 50 is treated as invalid and reset to 100
        if ((ColorChecker.textZoom = sharedPrefs.getInt("ts", textZoom)) < 50) {
            ColorChecker.textZoom = 100;
            Context resetContext = InitApplication.appContext;
            if (resetContext == null) {
                throw new IllegalStateException();
            }
            int storedZoom = ColorChecker.textZoom;
            if (AppConfig.sharedPrefs == null) {
                AppConfig.sharedPrefs = resetContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the corrected value is stored before the settings
            // use it. Example: a stored 30 becomes 100 and is saved back, while a stored 50 is
            // kept as it is.
            AppConfig.sharedPrefs.edit().putInt("ts", storedZoom).commit();
        }
        this.settings.setTextZoom(ColorChecker.textZoom);

        WebSettings settings2 = webView.getSettings();
        settings2.setJavaScriptEnabled(true);
        settings2.setJavaScriptCanOpenWindowsAutomatically(true);
        settings2.setAllowFileAccess(true);
        settings2.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings2.setSupportZoom(false);
        settings2.setBuiltInZoomControls(false);
        settings2.setDisplayZoomControls(false);
        settings2.setUseWideViewPort(true);
        settings2.setSupportMultipleWindows(false);
        settings2.setLoadWithOverviewMode(true);
        tag();
        Looper.getMainLooper();
        // The user agent is replaced only when AppConfig.userAgent is not the empty string;
        // otherwise the WebView keeps its default.
        if (!"".equals(AppConfig.userAgent)) {
            settings2.setUserAgentString(AppConfig.userAgent);
        }
        int cacheMode;
        // LOAD_DEFAULT uses cached content according to normal HTTP rules. LOAD_NO_CACHE always
        // fetches from the network.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        settings2.setCacheMode(cacheMode);
        settings2.setDatabaseEnabled(true);
        settings2.setDomStorageEnabled(true);
        settings2.setGeolocationEnabled(true);
        settings2.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        tag();
        Calendar.getInstance();
        applicationContext.getDir(StringDecoder.decodeField(decodeText(
                "ZceUxItiw7nEiTdwK0laTVNGeDVUSG1NU0RZMkZqYUdYSGxNZVl4SU5pWmNTRmLDucSJZMeaxI0=")), Context.MODE_MULTI_PROCESS).getPath();
        Context viewContext = webView.getContext();
        tag();
        Collections.emptySet();
        // getDir creates the named private directory if it is missing, and its path becomes the
        // WebView database path.
        String dbPath = viewContext.getDir(StringDecoder.decodeField(decodeText(
                "ZsO6xI1iw7nEiXg1cGh4SWZIbE1lWXhJTmtZWFJoWW1GelpjZVV4NWpFZzhlVVlzU0hiw7nEicO6Y8SP")), Context.MODE_MULTI_PROCESS).getPath();
        settings2.setDatabasePath(dbPath);
        // Pages loaded over HTTPS are not allowed to load HTTP sub-resources.
        settings2.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings2.setLoadsImagesAutomatically(true);
        settings2.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached only after every setting above is in place.
        webView.setWebViewClient(wClient);
        webView.setWebChromeClient(cClient);

        tag();
    }

    public static String tag() {
        return "wughxp7emmlj5r1tjwd";
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes it; returns the input on failure
    public static String decodeText(String str) {
        String str2;
        try {
            Locale.getDefault();
            byte[] decoded = Base64.decode(str, 0);
            Looper.getMainLooper();
            String str3 = new String(decoded);
            tag();
            sink("b\u00f9\u0109", "b\u00f9\u0109");
            String[] parts = str3.split("b\u00f9\u0109");
            Collections.emptySet();
            str2 = parts[1];
        } catch (Exception e) {
            tag();
            return str;
        }
        tag();
        tag();
        ViewConfiguration.getLongPressTimeout();
        String unquoted = str2.replace("\\'", "'");
        Runtime.getRuntime();
        tag();
        tag();
        TimeUnit.values();
        String withNewlines = unquoted.replace("\\n", "\n");
        tag();
        ViewConfiguration.getLongPressTimeout();
        tag();
        sink("", "");
        String result = withNewlines.replace("\\r", "");
        Runtime.getRuntime();
        tag();
        return result;
    }

    public static void sink(String param1, String param2) {
    }

    public void animateProgress(int fromProgress, int toProgress, int duration) {
        // Update listeners are removed before cancel because cancel still delivers the end
        // callback. AnimationEndListener stays attached, so the old animator's end handling runs
        // once during cancel.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // Example: animateProgress(97, 100, 100) animates integers from 97 to 100 over 100 ms,
        // slowing toward the end through the DecelerateInterpolator.
        progressAnimator = ValueAnimator.ofInt(fromProgress, toProgress);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new AnimationEndListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        tag();
    }
}
