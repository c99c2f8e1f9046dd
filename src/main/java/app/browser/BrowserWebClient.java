/*
 * Routes WebView navigation and page-lifecycle callbacks to one of two hosts chosen by an integer
 * mode: mode 0 treats target as a BrowserActivity, and every other mode treats it as a
 * WebViewManager. The URL-string override decides whether a link stays in the WebView, goes to an
 * external app or browser, or is consumed. The request-based override forwards to it explicitly in
 * mode 1. onPageFinished schedules a delayed message, refreshes navigation and runs scripts in
 * mode 0, and in other modes hides the progress bar and updates the host title.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import config.AppConfig;
import app.webview.WebViewManager;

public final class BrowserWebClient extends WebViewClient {
    /**
     * Host object; its runtime type must match mode, or the casts in the callbacks throw
     * ClassCastException.
     */
    public final Object target;
    /**
     * Fixed at construction; 0 selects the BrowserActivity paths and any other value the
     * WebViewManager paths.
     */
    public final int mode;

    public BrowserWebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity b = (BrowserActivity) target;
                // Web-scheme URLs are checked against the comma-separated internal patterns;
                // anything else goes to an external intent and is consumed by returning true.
                if (BrowserActivity.isWebScheme(b, url.toLowerCase())) {
                    // Only URLs matching one of the configured patterns stay in the WebView
                    if (!AppConfig.internalUrlPatterns.equals("")) {

                        boolean found = false;
                        for (String part : AppConfig.internalUrlPatterns.split(",")) {
                            if (url.toLowerCase().contains(part.toLowerCase())) {
                                found = true;
                                break;
                            }
                        }
                        // Returning true tells the WebView the load is handled here; the URL opens
                        // in the external browser instead.
                        if (!found) {
                            BrowserActivity.launchBrowserApp(b.activity, url);
                            return true;
                        } else {
                            return false;
                        }

                    } else {
                        // With no patterns configured, every web URL loads in the WebView.
                        return false;
                    }
                } else {
                    BrowserActivity.openExternalIntent(b, url);
                    return true;
                }
            }
            default: {
                // A URL matching one of the empty branches leaves the try without returning, so it
                // reaches the progress setup below and returns false; schemeless URLs take this
                // path.
                try {
                    // These URLs are loaded in the WebView itself
                    if (url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                    } else if (url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                    } else if (url.startsWith("ftp")) {
                    } else if (TextUtils.isEmpty(Uri.parse(url).getScheme())) {
                    } else if (url.startsWith(StringDecoder.decodeField(decodeText("")))
                            || url.startsWith(StringDecoder.decodeField(decodeText("")))
                            || url.startsWith("")
                            || url.startsWith(StringDecoder.decodeField(decodeText("")))
                            || url.startsWith(StringDecoder.decodeField(decodeText("")))
                            || url.startsWith(StringDecoder.decodeField(decodeText("")))
                            || url.startsWith(StringDecoder.decodeField(decodeText("")))
                            || url.startsWith(StringDecoder.decodeField(decodeText("")))
                            || url.startsWith(StringDecoder.decodeField(decodeText("")))
                            || url.startsWith(StringDecoder.decodeField(decodeText("")))) {

                        ((WebViewManager) target).context.startActivity(new Intent((StringDecoder.decodeField(decodeText(""))), Uri.parse(url)));
                        // Reached only if startActivity did not throw; when no app handles the
                        // intent, the exception skips this return and the URL loads in the
                        // WebView.
                        return true;
                    } else {
                        return true;
                    }
                } catch (Exception ex) {
                    // fall back to loading the URL in the WebView
                }

                WebViewManager v = (WebViewManager) target;
                // Resets progress and shows the bar before calling animateProgress with 0, 95 and
                // 400; onPageFinished hides the bar again in this mode.
                v.progress = 0;
                v.progressBar.setProgress(0);
                v.progressBar.setVisibility(View.VISIBLE);
                v.animateProgress(0, 95, 400);
                return false;
            }
        }

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // No mode intercepts: mode 1 returns null directly, and the others return the base result.
        switch (mode) {
            case 0:
             break;
            case 1:

                return null;
            default:
                break;
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Mode 1 forwards explicitly to the URL-string override; other modes use the base
        // implementation.
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                BrowserActivity b = (BrowserActivity) target;
                // Posts message 0 to the activity's handler 5000 ms after each finished page.
                b.delayedHandler.sendEmptyMessageDelayed(0, 5000);
                // Parses the string API level; the navigation buttons update only on Jelly Bean
                // (API 16) and later.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    b.updateNavButtons();
                }

                // The configured script runs only when non-empty, and no result callback is given
                // for any of these evaluations.
                if (!"".equals(AppConfig.pageFinishedScript)) {
                    b.sysWebViewWrapper.evaluateJavascript(AppConfig.pageFinishedScript, null);
                }


                if (!AppConfig.skipDefaultScript) {
                    b.sysWebViewWrapper.evaluateJavascript(StringDecoder.decodeField(decodeText("")), null);
                }

                // Assembled from three decoded parts; the middle part is appended only when
                // extraScriptEnabled is true, otherwise an empty string is appended.
                b.sysWebViewWrapper.evaluateJavascript(new StringBuilder(StringDecoder.decodeField(decodeText(""))).append(AppConfig.extraScriptEnabled ? StringDecoder.decodeField(decodeText("")) : "").append(StringDecoder.decodeField(decodeText(""))).toString(), null);


                break;
            default:
                WebViewManager wv = (WebViewManager) target;
                // Hides the progress bar shown during navigation and reveals the WebView.
                wv.progressBar.setVisibility(View.GONE);
                wv.webView.setVisibility(View.VISIBLE);
                BrowserActivity activity = wv.activity;
                // With no activity attached, the title is left unchanged.
                if (activity != null) {

                    activity.updateTitle(view.getTitle());

                }


                break;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 0:
                break;
            case 1:

                // Mode 1 shows the loading URL as the title until onPageFinished replaces it with
                // the page title; the early return skips the base call.
                WebViewManager wv = (WebViewManager) target;
                BrowserActivity activity = wv.activity;
                if (activity != null) {

                    activity.updateTitle(url);

                }

                return;
            default:
                break;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onLoadResource(WebView view, String url) {

        // Every mode only delegates to the base implementation.
        switch (mode) {

            case 0:

                break;
            case 1:

                break;
            default:
                break;
        }
        super.onLoadResource(view, url);
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler
            handler, SslError error) {
        // Every mode falls through to the base handler, which cancels the load by default.
        switch (mode) {
            case 0:
                break;
            case 1:

                break;
            default:
                break;
        }
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {


        // Every mode only delegates to the base error handling.
        switch (mode) {

            case 0:
                break;
            case 1:

                break;
            default:
                break;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public static String emptyString() {
        return "";
    }

    public static void placeholder(String s1, String s2) {

    }

    /**
     * Base64-decodes info, splits the text, keeps the second piece and applies string
     * replacements; any failure, such as invalid Base64 or too few pieces, returns info unchanged.
     */
    public static String decodeText(String info) {

        try {
            return new String(Base64.decode(info, Base64.DEFAULT)).split("")[1].replace("\\'", "'").replace("", "\n").replace("", "");
        } catch (Exception ex) {
            return info;
        }
    }
}
