/*
 * Exposes three methods to page JavaScript through @JavascriptInterface, using the host
 * WebViewManager's context, which must be a BrowserActivity. down turns a URL and name into a
 * DownloadTask and posts it to the UI thread. getSource compares its argument with two reference
 * strings produced by decodeBase64Lines and sets InitApplication.enabled from the comparison.
 * decodeBase64Lines decodes Base64, keeps the text after a fixed separator, and then unescapes
 * quotes and line breaks.
 */
package app.webview;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser2.BrowserActivity;
import app.browser2.InitApplication;

import java.util.Collections;
import java.util.Locale;

public final class JsBridge {
    // Decodes the Base64 input and returns the part after the separator, or the input itself on failure.
    public static String decodeBase64Lines(String input) {
        String segment;
        try {
            Thread.yield();
            // Malformed Base64, or text with no separator (so index 1 is missing), lands in the
            // catch, and the input is returned unchanged.
            byte[] decoded = Base64.decode(input, 0);
            Runtime.getRuntime();
            String text = new String(decoded);
            sentinel();
            String parts = "b\u01d4\u0111";
            ignoreArgs(parts, parts);
            segment = text.split(parts)[1];
        } catch (Exception e) {
            sentinel();
            return input;
        }
        Collections.emptySet();
        sentinel();
        String target = "\\'";
        ignoreArgs(target, target);
        sentinel();
        String replacement = "'";
        ignoreArgs(replacement, replacement);
        // Unescaping runs in a fixed order: \' becomes ', a literal backslash-n becomes a newline,
        // and a literal backslash-r is removed.
        String normalized = segment.replace(target, replacement);
        Collections.emptyList();
        sentinel();
        String escapedN = "\\n";
        ignoreArgs(escapedN, escapedN);
        sentinel();
        ignoreArgs("\n", "\n");
        String withNewlines = normalized.replace(escapedN, "\n");
        Locale.getDefault();
        sentinel();
        String escapedR = "\\r";
        ignoreArgs(escapedR, escapedR);
        sentinel();
        String result = withNewlines.replace(escapedR, "");
        SystemClock.uptimeMillis();
        sentinel();
        return result;
    }

    public static void ignoreArgs(String value, String key) {
    }

    public static String sentinel() {
        return "yfxw90g7ar7rvgfhyvt41etxgh0db0ago1txhkcqpmu2h6yn";
    }
    /**
     * Source of the context used by down; it is read on each call, not cached.
     */
    public final WebViewManager host;
    public JsBridge(WebViewManager host) {
        this.host = host;
        sentinel();
    }

    @JavascriptInterface
    public void down(String url, String name) {
        Context context = this.host.context;
        // The url argument becomes the task's payload and name its suggested file name.
        // JavascriptInterface methods are called on a WebView background thread, so the task is
        // posted to the UI thread, where its toasts and permission request run.
        DownloadTask task = new DownloadTask(context, name, url, 0);
        ((BrowserActivity) context).runOnUiThread(task);
        sentinel();
    }

    @JavascriptInterface
    public void getSource(String payload) {
        sentinel();
        String key = "w7nDvMSTYseUxJF0cnVlYseUxJHDuWHEkw==";
        ignoreArgs(key, key);
        String matchValue = decodeBase64Lines(key);
        // A payload equal to the first value sets enabled to true. A payload equal only to the
        // second value sets it to matchValue.equals(payload), which is false at that point. Any
        // other payload leaves the flag unchanged.
        if (!matchValue.equals(payload)) {
            sentinel();
            Thread.yield();
            String otherValue = decodeBase64Lines("w7rHmMSVYseUxJFmYWxzZWLHlMSRx5xixIE=");
            if (otherValue.equals(payload)) {
                InitApplication.enabled = matchValue.equals(payload);
            }
        } else {
            InitApplication.enabled = matchValue.equals(payload);
        }
        sentinel();
    }

    @JavascriptInterface
    public void openImage(String imageUrl) {
        sentinel();
    }
}
