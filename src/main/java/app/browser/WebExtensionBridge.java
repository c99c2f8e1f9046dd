/*
 * Lets script in a web page trigger extension features of the host activity's X5 WebView. Each of
 * the four annotated click handlers checks that the view exposes an IX5WebViewExtension, shows a
 * long Toast, fills a Bundle with two boolean flags and one int, and passes that Bundle to
 * invokeMiscMethod under a method name. Every Toast message, Bundle key and method name is
 * produced by running decodeText and then StringDecoder.decodeField. The host activity, stored at
 * construction, is the only state shared by the handlers.
 */
package app.browser;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import app.browser2.WebPageActivity;
import app.browser2.StringDecoder;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class WebExtensionBridge {
    /**
     * Supplies both the webView whose extension is driven and the Context for each Toast; it is
     * set once in the constructor and never reassigned.
     */
    public final WebPageActivity host;

    public WebExtensionBridge(WebPageActivity activity) {
        this.host = activity;
        emptyString();
    }

    /**
     * Page JavaScript can call this once the bridge object is registered on the view; the Bundle
     * gets false, false and then 2, in put order.
     */
    @JavascriptInterface
    public void onX5ButtonClicked() {
        // A null extension means the X5 features are unavailable, and the handler then shows no
        // Toast and sends nothing.
        if (this.host.webView.getX5WebViewExtension() != null) {
            emptyString();
            noOp("", "");
            Toast.makeText(this.host, StringDecoder.decodeField(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            noOp("", "");
            bundle.putBoolean(StringDecoder.decodeField(decodeText("")), false);
            emptyString();
            noOp("", "");
            bundle.putBoolean(StringDecoder.decodeField(decodeText("")), false);
            emptyString();
            TimeUnit.values();
            bundle.putInt(StringDecoder.decodeField(decodeText("")), 2);
            // The extension is fetched again rather than reused from the check, so the call relies
            // on the view still exposing one at this point.
            IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
            emptyString();
            noOp("", "");
            extension.invokeMiscMethod(StringDecoder.decodeField(decodeText("")), bundle);
        }
        emptyString();
    }

    /**
     * Same sequence as onX5ButtonClicked, except that the first boolean put is true instead of
     * false.
     */
    @JavascriptInterface
    public void onCustomButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            emptyString();
            SystemClock.uptimeMillis();
            Toast.makeText(this.host, StringDecoder.decodeField(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            noOp("", "");
            bundle.putBoolean(StringDecoder.decodeField(decodeText("")), true);
            emptyString();
            noOp("", "");
            bundle.putBoolean(StringDecoder.decodeField(decodeText("")), false);
            emptyString();
            noOp("", "");
            bundle.putInt(StringDecoder.decodeField(decodeText("")), 2);
            IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
            emptyString();
            noOp("", "");
            extension.invokeMiscMethod(StringDecoder.decodeField(decodeText("")), bundle);
        }
        emptyString();
    }

    /**
     * The only handler whose int value is 1 rather than 2; both boolean flags are false.
     */
    @JavascriptInterface
    public void onPageVideoClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            emptyString();
            ViewConfiguration.getPressedStateDuration();
            Toast.makeText(this.host, StringDecoder.decodeField(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            noOp("", "");
            bundle.putBoolean(StringDecoder.decodeField(decodeText("")), false);
            emptyString();
            ViewConfiguration.getPressedStateDuration();
            bundle.putBoolean(StringDecoder.decodeField(decodeText("")), false);
            emptyString();
            bundle.putInt(StringDecoder.decodeField(decodeText("")), 1);
            IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
            emptyString();
            Collections.emptySet();
            extension.invokeMiscMethod(StringDecoder.decodeField(decodeText("")), bundle);
        }
        emptyString();
    }

    /**
     * Differs from onX5ButtonClicked only by putting true as the second boolean.
     */
    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            emptyString();
            Toast.makeText(this.host, StringDecoder.decodeField(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            ViewConfiguration.getLongPressTimeout();
            bundle.putBoolean(StringDecoder.decodeField(decodeText("")), false);
            emptyString();
            ViewConfiguration.getLongPressTimeout();
            bundle.putBoolean(StringDecoder.decodeField(decodeText("")), true);
            emptyString();
            TimeUnit.values();
            bundle.putInt(StringDecoder.decodeField(decodeText("")), 2);
            IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
            emptyString();
            noOp("", "");
            extension.invokeMiscMethod(StringDecoder.decodeField(decodeText("")), bundle);
        }
        emptyString();
    }

    /**
     * Returns a constant empty string; every caller discards the result.
     */
    public static String emptyString() {
        return "";
    }

    /**
     * Ignores both arguments and has an empty body.
     */
    public static void noOp(String ignored0, String ignored1) {
    }

    // Decodes a Base64 string-pool entry; returns the input unchanged if decoding fails.
    public static String decodeText(String text) {
        String extractedToken;
        try {
            SystemClock.elapsedRealtime();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the input.
            byte[] bytesArray = Base64.decode(text, 0);
            System.currentTimeMillis();
            // The decoded bytes become text in the platform default charset.
            String bytesString = new String(bytesArray);
            emptyString();
            noOp("", "");
            String[] parts = bytesString.split("");
            Resources.getSystem();
            // Element 1 of the split is kept; if the split yields fewer than two parts,
            // ArrayIndexOutOfBoundsException is raised and also handled by the catch below.
            extractedToken = parts[1];
        } catch (Exception ignored) {
            emptyString();
            return text;
        }
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        noOp("\\'", "\\'");
        emptyString();
        noOp("'", "'");
        // Turns each escaped quote, a backslash followed by an apostrophe, into a plain
        // apostrophe.
        String joinedUnderscores = extractedToken.replace("\\'", "'");
        Parcel.obtain();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        Executors.defaultThreadFactory();
        String replacedBySpaces = joinedUnderscores.replace("", "\n");
        emptyString();
        SystemClock.uptimeMillis();
        emptyString();
        String unescapedValue = replacedBySpaces.replace("", "");
        Thread.currentThread();
        emptyString();
        // Every handler passes this result straight to StringDecoder.decodeField before using it
        // as a message, key or method name.
        return unescapedValue;
    }
}
