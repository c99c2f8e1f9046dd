/*
 * Routes the page callbacks of a Tencent X5 web view to one of two hosts chosen by `mode`. Mode 0
 * serves a `BrowserActivity`: when a page finishes it may take a theme color from the rendered
 * page, schedules a delayed handler message, refreshes navigation buttons and runs the configured
 * scripts. Its URL filtering keeps matching web URLs in the view and hands the rest to the browser
 * app or an external intent. In the other modes `host` is cast to `WebViewConfigurator`, whose
 * progress bar, visibility and title follow page loads and whose URL prefixes can launch an
 * `Intent`. `host` must have the type each branch casts to, or that callback throws
 * `ClassCastException`.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.webview.WebViewConfigurator;
import config.AppConfig;
import theme.ColorChecker;

public final class BrowserViewClient extends WebViewClient {
    /**
     * Picks the branch of each callback. Values other than 0 and 1 mix branches: `onPageFinished`
     * and the String `shouldOverrideUrlLoading` treat them like 1, while the other callbacks send
     * them to the superclass.
     */
    public final int mode;
    public final Object host;

    public BrowserViewClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
        blank();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only mode 1 acts here: it shows the starting URL as the title until `onPageFinished`
        // replaces it with the page title.
        switch (mode) {
            default:
                super.onPageStarted(view, url, favicon);
                break;
            case 1:
                WebViewConfigurator wc = (WebViewConfigurator) host;
                // The configurator's activity may be null, in which case the title update is
                // skipped.
                BrowserActivity a = wc.host;
                if (a != null)
                    a.updateTitle(url);
                break;
        }
        blank();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                super.onPageFinished(view, url);
                String themeColor = AppConfig.themeColor;
                blank();
                String extra = "";
                ignore("", "");
                // Without a configured color, take it from the rendered page
                if ("".equals(themeColor)) {
                    Bitmap bmp = view.getDrawingCache();
                    if (bmp != null) {
                        // Samples the pixel at x=100, y=3 near the top edge. `getPixel` throws
                        // `IllegalArgumentException` if the bitmap is narrower than 101 or shorter
                        // than 4 pixels.
                        int colorBG = bmp.getPixel(100, 3);
                        ColorChecker.applyPageColor((BrowserActivity) host, colorBG);
                    }
                }
                BrowserActivity a = (BrowserActivity) host;
                // Message 0 reaches `delayedHandler` 5000 ms after each finished page, once per
                // finish, so quick successive loads queue several messages.
                a.delayedHandler.sendEmptyMessageDelayed(0, 5000L);

                // `Build.VERSION.SDK` is the API level as a string. `JELLY_BEAN` is 16, so
                // navigation buttons refresh only on API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN)
                    a.updateNavButtons();
                // A non-empty `pageFinishedScript` from the configuration runs first, before the
                // built-in scripts.
                if (!"".equals(AppConfig.pageFinishedScript))
                    a.x5WebView.evaluateJavascript(AppConfig.pageFinishedScript, null);
                if (!AppConfig.skipDefaultScript) {
                    blank();
                    SystemClock.elapsedRealtime();
                    a.x5WebView.evaluateJavascript(StringDecoder.decodeField(decodeScript("")), null);
                }
                blank();
                Calendar.getInstance();
                // The final script is built in order: a leading piece, then the extra piece only
                // when `extraScriptEnabled` is set, then a trailing piece. It is evaluated in one
                // call with no result callback.
                StringBuilder sb = new StringBuilder(StringDecoder.decodeField(decodeScript("")));
                if (AppConfig.extraScriptEnabled) {
                    blank();
                    ViewConfiguration.getLongPressTimeout();
                    extra = StringDecoder.decodeField(decodeScript(""));
                }
                sb.append(extra);
                blank();
                Executors.defaultThreadFactory();
                a.x5WebView.evaluateJavascript(sb.append(StringDecoder.decodeField(decodeScript("")))
                        .toString(), null);
                break;
            // Configurator host: hides the progress bar that `shouldOverrideUrlLoading` showed and
            // reveals the web view.
            default:
                WebViewConfigurator wc = (WebViewConfigurator) host;
                wc.progressBar.setVisibility(View.GONE);
                wc.webView.setVisibility(View.VISIBLE);
                a = wc.host;
                if (a != null)
                    a.updateTitle(view.getTitle());
                super.onPageFinished(view, url);
                break;
        }
        blank();
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Both branches defer to the superclass, so error handling is the same in every mode.
        switch (mode) {
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                break;
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                break;
        }
        blank();
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Mode 1 cancels the load on any SSL error, so such pages do not load there. Other modes
        // leave the decision to the superclass.
        switch (mode) {
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                break;
            case 1:
                sslErrorHandler.cancel();
                break;
        }
        blank();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null in mode 1 lets the engine fetch every resource itself.
        switch (mode) {
            default:
                WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
                blank();
                return webResourceResponse;
            case 1:
                blank();
                return null;
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (mode) {
            default:
                super.onLoadResource(view, url);
                break;
            case 1:
                super.onLoadResource(view, url);
                break;
        }
        blank();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0:
                BrowserActivity a = (BrowserActivity) host;
                boolean ret;
                // Web-scheme URLs are filtered below. Any other scheme is handed to
                // `openExternalIntent` and the load is consumed.
                if (BrowserActivity.isWebScheme(a, url.toLowerCase())) {
                    String filter = AppConfig.internalUrlPatterns;
                    blank();
                    SystemClock.uptimeMillis();

                    ret = false;
                    if (!filter.equals("")) {
                        blank();
                        ignore(",", ",");
                        boolean b = false;
                        for (String s : filter.split(",")) {
                            if (!url.toLowerCase().contains(s.toLowerCase())) continue;
                            b = true;
                            break;
                        }

                        // URLs outside the allowed list are handed to the browser app
                        if (!b) {
                            BrowserActivity.launchBrowserApp(a.activity, url);
                            ret = true;
                        }
                    }
                } else {
                    BrowserActivity.openExternalIntent(a, url);
                    ret = true;
                }
                return ret;
            default:
                // Matching URLs, URLs without a scheme and failures load in the web view
                loadInView:
                {
                    Uri parse;
                    boolean startsWith;
                    try {
                        blank();
                        TimeUnit.values();
                        // Prefix checks run in order, and the first match keeps the URL in the
                        // view; "ftp" is one of them.
                        if (url.startsWith(StringDecoder.decodeField(decodeScript("")))) {
                            break loadInView;
                        }
                        blank();
                        ignore("", "");
                        if (url.startsWith(StringDecoder.decodeField(decodeScript("")))) {
                            break loadInView;
                        }
                        blank();
                        TimeUnit.values();
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        parse = Uri.parse(url);
                        // A URL whose parsed scheme is empty also loads in the view.
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loadInView;
                        }
                        blank();
                        // Recorded here so the second `try` can decide on it without re-reading
                        // the prefix.
                        startsWith = url.startsWith(StringDecoder.decodeField(decodeScript("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    blank();
                    TimeUnit.values();
                    String s = StringDecoder.decodeField(decodeScript(""));
                    // Unless `startsWith` is set, the URL is tested against a chain of prefixes.
                    // If none match, the method returns true and nothing loads. A match drops
                    // through to the `Intent` launch below.
                    try {
                        if (!startsWith) {
                            blank();
                            ViewConfiguration.getPressedStateDuration();
                            if (!url.startsWith(StringDecoder.decodeField(decodeScript("")))) {
                                blank();
                                ignore("", "");
                                if (!url.startsWith("")) {
                                    blank();
                                    ignore("", "");
                                    if (!url.startsWith(StringDecoder.decodeField(decodeScript("")))) {
                                        blank();
                                        Parcel.obtain();
                                        if (!url.startsWith(StringDecoder.decodeField(decodeScript("")))) {
                                            blank();
                                            ignore("", "");
                                            if (!url.startsWith(StringDecoder.decodeField(decodeScript("")))) {
                                                blank();
                                                ignore("", "");
                                                if (!url.startsWith(StringDecoder.decodeField(decodeScript("")))) {
                                                    blank();
                                                    System.currentTimeMillis();
                                                    if (!url.startsWith(StringDecoder.decodeField(decodeScript("")))
                                                            && !url.startsWith(s)) {
                                                        blank();
                                                        ignore("", "");
                                                        if (!url.startsWith(StringDecoder.decodeField(decodeScript("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(s);
                        blank();
                        Runtime.getRuntime();
                        // The `Intent` carries the parsed `Uri` and is started from the
                        // configurator's context, and the load is consumed. If building or
                        // starting it throws, for example with no activity to handle it, the
                        // `catch` lets the URL load in the view instead.
                        Intent intent = new Intent(StringDecoder.decodeField(decodeScript("")), parse);
                        ((WebViewConfigurator) host).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall through to loading in the web view
                    }
                }
                // The bar restarts at 0, and `animateProgress` moves it from 0 toward 95 with a
                // third argument of 400. `onPageFinished` hides it when the page is done.
                WebViewConfigurator wc = (WebViewConfigurator) host;
                wc.progress = 0;
                ProgressBar pb = wc.progressBar;
                pb.setProgress(0);
                pb.setVisibility(View.VISIBLE);
                wc.animateProgress(0, 95, 400);
                return false;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only mode 1 reuses the String overload's routing. Mode 0's pattern filtering lives only
        // in the String overload, so here it goes to the superclass.
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Always returns an empty string.
     */
    public static String blank() {
        return "";
    }

    /**
     * Does nothing with its arguments.
     */
    public static void ignore(String irrelevant1, String irrelevant2) {

    }

    /**
     * Base64-decodes `data` with the default flags, takes the second element of the split, turns
     * each `\'` into `'` and applies two further replacements. Input that cannot be decoded, or
     * whose split gives fewer than two elements, comes back unchanged from the `catch`.
     */
    public static String decodeScript(String data) {
        String content;
        try {
            SystemClock.uptimeMillis();
            byte[] bArr = Base64.decode(data, Base64.DEFAULT);
            String str = new String(bArr);
            blank();
            ignore("", "");
            String[] split = str.split("");
            Calendar.getInstance();
            content = split[1];
        } catch (Exception e) {
            // input that cannot be decoded is returned unchanged
            blank();
            return data;
        }
        Calendar.getInstance();
        blank();
        ignore("\\'", "\\'");
        blank();
        ignore("'", "'");
        // Undoes escaped single quotes, so `it\'s` becomes `it's` before the newline and cleanup
        // replacements.
        String replace = content.replace("\\'", "'");
        blank();
        blank();
        String replace2 = replace.replace("", "\n");
        Executors.defaultThreadFactory();
        blank();
        ignore("", "");
        blank();
        ignore("", "");
        String replace3 = replace2.replace("", "");
        Collections.emptyList();
        blank();
        return replace3;
    }
}
