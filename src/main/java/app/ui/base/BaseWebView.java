/*
 * Wraps the SDK WebView so that clickability and the touch listener go on the inner view returned
 * by getView() rather than on the wrapper itself. It also carries the static Base64 decoder, with
 * its own separator.
 */
package app.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import task.TouchListener;

public class BaseWebView extends WebView
{

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet set)
    {
        super(context, set);
        getView().setClickable(true);
        // The listener is built with code 3 here; GestureWebView uses 2.
        getView().setOnTouchListener(new TouchListener(3, this));
    }

    public static String decodeString(String encodedString) {
        try {
            byte[] decode = Base64.decode(encodedString, 0);
            return new String(decode).split("ac\u0113")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception e) {
            return encodedString;
        }
    }

    public static void noop(String from, String to) {}

    // Returns a fixed identifier string.
    public static String classTag() {
        return "tcvu0kp8pbssfu6mkapclncmff3ubr0w13o3llkf6kh";
    }

}
