/*
 * Exposes three methods to page JavaScript through @JavascriptInterface. down passes a URL and
 * name to a DownloadTask on the UI thread. getSource compares a page-supplied string with two
 * values produced by decodeText and sets the global InitApplication.enabled flag. openImage does
 * nothing with its URL. decodeText unwraps Base64 text that carries a marker, and returns its
 * input untouched on any failure.
 */
package app.webview;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser2.BrowserActivity;
import app.browser2.InitApplication;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class JsBridge2 {
    public final WebViewConfigurator holder;

    public JsBridge2(WebViewConfigurator holder) {
        this.holder = holder;
        tag();
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes it; returns the input on failure
    public static String decodeText(String str) {
        String part;
        try {
            Executors.defaultThreadFactory();
            byte[] decoded = Base64.decode(str, 0);
            Executors.defaultThreadFactory();
            String str2 = new String(decoded);
            tag();
            sink("d\u00f9\u010f", "d\u00f9\u010f");
            // split takes a regex, and this marker holds no metacharacters. Trailing empty pieces
            // are dropped, so text that ends in the marker gives one piece, parts[1] throws, and
            // the input is returned. With two or more markers, only the text between the first and
            // the second is kept.
            String[] parts = str2.split("d\u00f9\u010f");
            Thread.yield();
            part = parts[1];
        } catch (Exception e) {
            tag();
            return str;
        }
        SystemClock.elapsedRealtime();
        tag();
        Thread.yield();
        tag();
        Runtime.getRuntime();
        // Unescaping runs in a fixed order. First \' becomes a quote, then \n becomes a newline,
        // and last the two characters \r are deleted; a real carriage return is left alone.
        String replace = part.replace("\\'", "'");
        Locale.getDefault();
        tag();
        ViewConfiguration.getPressedStateDuration();
        tag();
        Looper.getMainLooper();
        String replace2 = replace.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        sink("\\r", "\\r");
        tag();
        Thread.currentThread();
        String res = replace2.replace("\\r", "");
        Collections.emptyList();
        tag();
        return res;
    }

    public static void sink(String param1, String param2) {
    }

    public static String tag() {
        return "a7x4vxsw6ogyzx1qfgy2vtg7m4ewn1i6va8dlb";
    }


    @JavascriptInterface
    public void down(String url, String name) {
        // The context is cast to BrowserActivity and the cast throws for any other type. The task
        // is posted to the UI thread because bridge methods are called off the main thread.
        Context context = this.holder.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, name, url, 1));
        tag();
    }


    @JavascriptInterface
    public void getSource(String source) {
        tag();
        sink("x5hixI9kw7nEj3RydWVkw7nEj8ecw7rEkQ==", "x5hixI9kw7nEj3RydWVkw7nEj8ecw7rEkQ==");
        String expected = decodeText("x5hixI9kw7nEj3RydWVkw7nEj8ecw7rEkQ==");
        // There are three outcomes. A match with the first decoded value sets enabled to true. A
        // match with the second sets it to expected.equals(source), which is false on that branch.
        // Any other string leaves the flag unchanged.
        if (!expected.equals(source)) {
            tag();
            sink("w7rDvMSRZMO5xI9mYWxzZWTDucSPw7xkxJM=", "w7rDvMSRZMO5xI9mYWxzZWTDucSPw7xkxJM=");
            if (decodeText("w7rDvMSRZMO5xI9mYWxzZWTDucSPw7xkxJM=").equals(source)) {
                InitApplication.enabled = expected.equals(source);
            }
        } else {
            InitApplication.enabled = expected.equals(source);
        }

        tag();
    }


    @JavascriptInterface
    public void openImage(String url) {
        this.holder.getClass();
        tag();
    }
}
