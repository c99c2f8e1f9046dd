/*
 * Shows a BaseWebView that loads a page from a decoded address. It makes the window translucent
 * and allows overscroll in all cases. It exposes a WebExtensionBridge built with this activity to
 * the page's scripts under a decoded name. String literals go through the local decodeString and
 * then StringDecoder.decodeField.
 */
package app.browser2;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.WebExtensionBridge;

import com.tencent.smtt.sdk.WebView;

import app.ui.base.BaseWebView;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.main.R;

public class WebPageActivity extends Activity {
    public BaseWebView webView;

    public WebPageActivity() {
        getDummyKey();
    }

    // Returns a constant; the calls to it have no effect.
    public static String getDummyKey() {
        return "xcbok1n978h6kobh1p01q9buc";
    }

    /**
     * Base64-decodes the input, keeps the part after the separator and unescapes
     * quotes and line breaks. Returns the input unchanged if decoding fails.
     */
    public static String decodeString(String input) {
        // Same steps as the other decoders, but with this class's own separator. Output that fails
        // here is still handed on to decodeField.
        String payload;
        try {
            Thread.yield();
            byte[] decodedBytes = Base64.decode(input, 0);
            System.currentTimeMillis();
            String decodedString = new String(decodedBytes);
            getDummyKey();
            noop("\u01d6\ue7c8\u010d", "\u01d6\ue7c8\u010d");
            String[] parts = decodedString.split("\u01d6\ue7c8\u010d");
            Collections.emptyList();
            // Throws when the separator is missing; the catch below returns the raw input.
            payload = parts[1];
        } catch (Exception exception) {
            getDummyKey();
            return input;
        }
        Parcel.obtain();
        getDummyKey();
        noop("\\'", "\\'");
        getDummyKey();
        Thread.currentThread();
        String unquoted = payload.replace("\\'", "'");
        Looper.getMainLooper();
        getDummyKey();
        Resources.getSystem();
        getDummyKey();
        Executors.defaultThreadFactory();
        // \' is handled before \n and \r, the same order as in StringDecoder.
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        getDummyKey();
        SystemClock.elapsedRealtime();
        getDummyKey();
        noop("", "");
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        getDummyKey();
        return result;
    }

    public static void noop(String text1, String text2) {}

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Any exception from the configuration change is printed and swallowed, so the activity
        // keeps running.
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int orientation = getResources().getConfiguration().orientation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getDummyKey();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Assigns the field and the local at once; a layout without web_view would leave both null
        // and fail at loadUrl.
        BaseWebView view = this.webView = findViewById(R.id.web_view);
        getDummyKey();
        System.nanoTime();
        view.loadUrl(StringDecoder.decodeField(decodeString("Ye6fiMSPx5bun4jEjVllNmZpTVNKeDVUSG1NU0RabWxzWlRvdkx5OWhibVJ5YjJsa1gyRnpjMlYwTDNkbFluQmhaMlV2Wm5Wc2JITmpjbVZsYmxacFpHVnZMbWgwYld6SGxNZVl4SU5oWk1TTMeW7p+IxI3Fq2HEjw==")));
        // Set after setContentView, so the window is already showing the web view layout.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        WebView target = this.webView;
        WebExtensionBridge bridge = new WebExtensionBridge(this);
        getDummyKey();
        SystemClock.elapsedRealtime();
        // Page scripts must call the bridge by this decoded name exactly. If decoding fails, the
        // raw encoded text becomes the name.
        target.addJavascriptInterface(bridge,
                StringDecoder.decodeField(decodeString("w7lkxJHHlu6fiMSNeDVSanhJdkhsTWVZeElOQmJtUnliMmxreDVUSG1NU0R4NXpIbU1TTseW7p+IxI3un4jDusSR")));
        getDummyKey();
    }
}
