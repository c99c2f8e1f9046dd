/*
 * Sets up a Tencent X5 browser view for a host activity and animates its loading progress bar. The
 * constructor builds the web view client, chrome handler and JavaScript bridge around this object,
 * restores the saved text zoom from shared preferences, applies the web settings and X5 extension
 * options, prepares the progress bar, and attaches the clients last. animateProgress keeps one
 * progress animator at a time. decodeText is a static helper that turns Base64 input into text and
 * returns the input unchanged when that fails.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.browser.BrowserViewClient;
import app.browser2.BrowserActivity;
import app.browser2.InitApplication;
import app.browser2.StringDecoder;
import app.browser.core.web.SwipeWebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import theme.ColorChecker;

public final class WebViewConfigurator {
    /**
     * Base64-decodes the input, splits the decoded text and keeps its second element, then
     * unescapes quotes. Any failure, such as invalid Base64 or a split yielding fewer than two
     * elements, returns the original text untouched.
     */
    public static String decodeText(String text) {
        String decodedString;
        try {
            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            Calendar.getInstance();
            String decodedText = new String(decoded);
            blank();
            noop("", "");
            String[] parts = decodedText.split("");
            Calendar.getInstance();
            decodedString = parts[1];
        } catch (Exception e) {
            blank();
            return text;
        }
        blank();
        noop("\\'", "\\'");
        blank();
        noop("'", "'");
        // Turns each escaped quote \' back into a plain quote.
        decodedString = decodedString.replace("\\'", "'");
        Collections.emptySet();
        blank();
        noop("", "");
        blank();
        decodedString = decodedString.replace("", "\n");
        SystemClock.elapsedRealtime();
        blank();
        Resources.getSystem();
        blank();
        Parcel.obtain();
        decodedString = decodedString.replace("", "");
        Runtime.getRuntime();
        blank();
        return decodedString;
    }

    /**
     * The view, bar and context are fixed at construction; the clients and bridge get this object
     * and read its public fields.
     */
    public final BrowserActivity host;
    public final SwipeWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;
    /**
     * Holds only the most recent animator so that animateProgress can cancel it before starting
     * another.
     */
    public ValueAnimator progressAnimator;
    public int progress = 0;
    public View videoProgressView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;

    public static void noop(String a, String b) {}
    public static String blank() { return ""; }

    /**
     * The client, chrome handler and bridge are built before the fields are assigned, but they are
     * only attached to the view at the end, after the settings are complete.
     */
    public WebViewConfigurator(final BrowserActivity hostActivity, SwipeWebView webView, ProgressBar progressBar, BrowserActivity ctx) {
        final BrowserViewClient client = new BrowserViewClient(1, this);
        final WebChromeHandler2 chromeHandler = new WebChromeHandler2(this);
        this.host = hostActivity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = ctx;
        this.settings = webView.getSettings();
        JsBridge2 jsBridge = new JsBridge2(this);
        blank();
        webView.addJavascriptInterface(jsBridge, StringDecoder.decodeField(decodeText("")));
        this.settings.setBlockNetworkImage(false);

        // The application context must already be set, or construction fails with
        // IllegalStateException before any settings are applied.
        Context appContext = InitApplication.appContext;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int defaultZoom = ColorChecker.textZoom;
        SharedPreferences prefs = AppConfig.sharedPrefs;
        blank();
        Executors.defaultThreadFactory();
        // The shared preferences are opened lazily in multi-process mode and cached in AppConfig
        // for later callers.
        if (prefs == null) {
            AppConfig.sharedPrefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences aprefs = AppConfig.sharedPrefs;
        blank(); Thread.yield();
        // The stored zoom falls back to the current ColorChecker value when nothing is saved, and
        // the result becomes the new shared value.
        defaultZoom = aprefs.getInt("", defaultZoom);
        ColorChecker.textZoom = defaultZoom;
        // A stored text zoom below 50 is reset to 100 and saved back
        if (defaultZoom < 50) {
            defaultZoom = 100;
            ColorChecker.textZoom = defaultZoom;
            Context appContext2 = InitApplication.appContext;
            if (appContext2 == null) {
                throw new IllegalStateException();
            }
            int toSave = ColorChecker.textZoom;
            SharedPreferences prefs2 = AppConfig.sharedPrefs;
            if (prefs2 == null) {
                AppConfig.sharedPrefs = appContext2.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the corrected value is on disk before the zoom is
            // applied; for example, a stored 30 becomes 100 both here and in storage.
            AppConfig.sharedPrefs.edit().putInt("", toSave).commit();
        }
        defaultZoom = ColorChecker.textZoom;
        this.settings.setTextZoom(defaultZoom);

        WebSettings ws2 = webView.getSettings();
        ws2.setJavaScriptEnabled(true);
        ws2.setJavaScriptCanOpenWindowsAutomatically(true);
        ws2.setAllowFileAccess(true);
        ws2.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws2.setSupportZoom(false);
        ws2.setBuiltInZoomControls(false);
        ws2.setDisplayZoomControls(false);
        ws2.setUseWideViewPort(true);
        ws2.setSupportMultipleWindows(false);
        ws2.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        blank();
        noop("", "");
        // The configured agent replaces the default one unless it is the empty string.
        if (!"".equals(userAgent)) {
            ws2.setUserAgentString(AppConfig.userAgent);
        }
        // Caching follows AppConfig.cacheEnabled: LOAD_DEFAULT when it is set, otherwise
        // LOAD_NO_CACHE. The app cache below uses the same flag.
        int cacheMode = WebSettings.LOAD_NO_CACHE;
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        }
        ws2.setCacheMode(cacheMode);
        ws2.setDatabaseEnabled(true);
        ws2.setDomStorageEnabled(true);
        ws2.setGeolocationEnabled(true);
        ws2.setPluginState(WebSettings.PluginState.ON_DEMAND);
        ws2.setAppCacheEnabled(AppConfig.cacheEnabled);
        ws2.setAppCacheMaxSize(Long.MAX_VALUE);

        Context cacheCtx = webView.getContext().getApplicationContext();
        blank();
        ViewConfiguration.getPressedStateDuration();
        // The app cache directory is resolved from the application context, while the database
        // directory below comes from the view's own context.
        String appCachePath = cacheCtx.getDir(StringDecoder.decodeField(decodeText("")), Context.MODE_MULTI_PROCESS).getPath();
        ws2.setAppCachePath(appCachePath);

        Context dbCtx = webView.getContext();
        blank();
        Collections.emptyList();
        String dbPath = dbCtx.getDir(StringDecoder.decodeField(decodeText("")), Context.MODE_MULTI_PROCESS).getPath();
        ws2.setDatabasePath(dbPath);
        // Mixed HTTP content on HTTPS pages is refused, using the platform's constant value.
        ws2.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws2.setLoadsImagesAutomatically(true);
        ws2.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The extension exists only when the X5 core is loaded. Its option bundle is passed
        // through invokeMiscMethod and is skipped entirely on the system fallback.
        if (webView.getX5WebViewExtension() != null) {
            Bundle params = new Bundle();
            blank();
            noop("", "");
            params.putBoolean(StringDecoder.decodeField(decodeText("")), true);
            blank();
            TimeUnit.values();
            params.putBoolean(StringDecoder.decodeField(decodeText("")), false);
            blank();
            SystemClock.elapsedRealtime();
            params.putInt(StringDecoder.decodeField(decodeText("")), 1);

            IX5WebViewExtension ext = webView.getX5WebViewExtension();
            blank();
            noop("", "");
            ext.invokeMiscMethod(StringDecoder.decodeField(decodeText("")), params);
        }

        IX5WebViewExtension ext;
        if ((ext = webView.getX5WebViewExtension()) != null) {
            ext.setScrollBarFadingEnabled(false);
        }

        // The view is enabled and given focus for both key and touch input, so it can take input
        // as soon as it is shown.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar runs from 0 to 100 to match page-load percentages, and its negative side padding
        // stretches it past its bounds.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeHandler);
        blank();
    }

    /**
     * Listeners are removed before cancel so the old animator sends no further progress updates to
     * the bar. The new animator then runs from its start value to its end value with deceleration;
     * for example, 20 to 80 over 300 ms covers most of the distance early on. An animator that has
     * already finished is simply replaced.
     */
    public final void animateProgress(int from, int to, int duration) {
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(new AnimationEndListener(1, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        blank();
    }
}
