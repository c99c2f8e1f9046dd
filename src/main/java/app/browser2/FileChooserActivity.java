/*
 * Hosts a BaseWebView that loads a page from a decoded address and attaches a ChromeClientBridge
 * built with this activity. openFileChooser sends a pick-content intent through the system chooser
 * with request code 0. onActivityResult then passes the result to whichever upload callback is
 * stored in the public fields, and clears that field. Each encoded literal is decoded twice: first
 * by the local decodeString, then by StringDecoder.decodeField.
 */
package app.browser2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import bridge.ChromeClientBridge;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.ui.base.BaseWebView;

import java.util.concurrent.Executors;

import app.main.R;

public class FileChooserActivity extends Activity {
    public BaseWebView webView;
    /**
     * Single-file upload callback; it receives the picked Uri or null and is cleared once it has
     * been answered.
     */
    public ValueCallback<Uri> uploadCallback;
    /**
     * Multi-file upload callback; it receives a one-element array or null, never an empty array.
     */
    public ValueCallback<Uri[]> uploadCallbacks;

    public FileChooserActivity() {
        getDummyKey();
    }

    /**
     * Static, so it needs the activity that will later receive onActivityResult.
     */
    public static void openFileChooser(FileChooserActivity activity) {
        getDummyKey();
        System.currentTimeMillis();
        // If either decoding stage fails, its input passes through unchanged, so a failed decode
        // yields a wrong action rather than an exception.
        String action = StringDecoder.decodeField(decodeString("YmTEle6fiGTEk1k4TzV4SXZIbE1lWXhJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1UjBWVVgwTlBUbFJGVGxUSGxNZVl4SU5seDVyRWpRPT3un4hkxJNhxavEgQ=="));
        Intent intent = new Intent(action);
        getDummyKey();
        noop("w7pixIPun4hkxJNZdTZmaU1TTng1VEhtTVNEWVc1a2NtOXBaQzVwYm5SbGJuUXVZMkYwWldkdmNua3VUMUJGVGtGQ1RFWEhsTWVZeElObFpzU1Dun4hkxJPHmMO6xIM=",
                "w7pixIPun4hkxJNZdTZmaU1TTng1VEhtTVNEWVc1a2NtOXBaQzVwYm5SbGJuUXVZMkYwWldkdmNua3VUMUJGVGtGQ1RFWEhsTWVZeElObFpzU1Dun4hkxJPHmMO6xIM=");
        intent.addCategory(StringDecoder.decodeField(decodeString("w7pixIPun4hkxJNZdTZmaU1TTng1VEhtTVNEWVc1a2NtOXBaQzVwYm5SbGJuUXVZMkYwWldkdmNua3VUMUJGVGtGQ1RFWEhsTWVZeElObFpzU1Dun4hkxJPHmMO6xIM=")));
        getDummyKey();
        noop("*/*", "*/*");
        intent.setType("*/*");
        getDummyKey();
        Executors.defaultThreadFactory();
        // Request code 0 must match the check in onActivityResult, or a successful pick is never
        // delivered.
        activity.startActivityForResult(Intent.createChooser(intent,
                StringDecoder.decodeField(decodeString("x5RixIXun4hkxJN4NWhreEkvSGxNZVl4SU4wWlhOMHg1VEhtTVNEeDVwbHhKRT3un4hkxJPDvGTEhQ=="))),
                0);
        getDummyKey();
    }

    /**
     * Base64-decodes the input, keeps the part after the separator and unescapes
     * quotes and line breaks. Returns the input unchanged if decoding fails.
     */
    public static String decodeString(String input) {
        String payload;
        try {
            System.currentTimeMillis();
            byte[] decodedBytes = Base64.decode(input, 0);
            ViewConfiguration.getLongPressTimeout();
            String decodedString = new String(decodedBytes);
            getDummyKey();
            noop("\ue7c8d\u0113", "\ue7c8d\u0113");
            // A missing separator makes index 1 throw; the catch then returns the input. For a
            // decoded string "A<sep>B<sep>C" only "B" is kept.
            payload = decodedString.split("\ue7c8d\u0113")[1];
        } catch (Exception exception) {
            getDummyKey();
            return input;
        }
        Looper.getMainLooper();
        getDummyKey();
        getDummyKey();
        Resources.getSystem();
        // Unescaping runs in a fixed order: \' becomes a quote, literal \n becomes a newline, and
        // literal \r is dropped. So the payload text a\nb\r ends as "a", newline, "b".
        String unquoted = payload.replace("\\'", "'");
        Thread.yield();
        getDummyKey();
        noop("\\n", "\\n");
        getDummyKey();
        noop("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        VelocityTracker.obtain();
        getDummyKey();
        getDummyKey();
        Parcel.obtain();
        String result = withNewlines.replace("\\r", "");
        getDummyKey();
        return result;
    }

    // Returns a constant; the calls to it have no effect.
    public static String getDummyKey() {
        return "xdrqk6qswzzn8q9ijtmj5aoa0k2fr8lw6xlw";
    }

    public static void noop(String text1, String text2) {}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than OK and CANCELED leave both callbacks pending and not cleared.
        if (resultCode != RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
                if (uploadCallbacks != null) {
                    uploadCallbacks.onReceiveValue(null);
                    uploadCallbacks = null;
                }
            }
        } else {
            // Only request code 0 delivers a value; an OK result for any other code leaves the
            // callbacks set.
            if (requestCode == 0) {
                if (uploadCallback != null) {
                    Uri uri = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    uploadCallback.onReceiveValue(uri);
                    uploadCallback = null;
                }
                if (uploadCallbacks != null) {
                    Uri uri = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    // A result without data gives the array callback null, matching the cancel
                    // branch.
                    uploadCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
                    uploadCallbacks = null;
                }
            }
        }
        getDummyKey();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        this.webView = findViewById(R.id.web_view);
        // The chrome client is set before loadUrl, so the page is served by the bridge from its
        // first load.
        this.webView.setWebChromeClient(new ChromeClientBridge(this));
        WebView view = this.webView;
        getDummyKey();
        Thread.yield();
        view.loadUrl(StringDecoder.decodeField(decodeString("Y8eUxIfun4hkxJN4NWpIbE1TUng1VEhtTVNEWm1sc1pUb3ZMeTloYm1SeWIybGtYMkZ6YzJWMEwzZGxZbkJoWjJVdlptbHNaVU5vYjI5elpYSXVhSFJ0Yk1lVXg1akVnOGVZeDVURWt3PT3un4hkxJPDucO5xIc=")));
        getDummyKey();
    }

    @Override
    public final void onDestroy() {
        // The web view is destroyed before super.onDestroy and only if onCreate got far enough to
        // assign it.
        WebView view = this.webView;
        if (view != null) {
            view.destroy();
        }
        super.onDestroy();
        getDummyKey();
    }
}
