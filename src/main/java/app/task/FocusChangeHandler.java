/*
 * Reacts to focus changes for one of two targets, chosen by an int kind. Kind 0 forwards the
 * change to a SearchView's query-text focus listener. Any other kind drives a BrowserActivity's
 * URL field. On gaining focus it clears the field when the active web view has a URL. On losing
 * focus it shows the page title, truncated, and hides the soft keyboard. decodeText turns the
 * encoded system-service name into text at call time.
 */
package app.task;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.ui.base.BaseWebView;

import java.util.Collections;
import java.util.concurrent.Executors;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    /**
     * Kind 0 needs a SearchView in target. Any other value needs a BrowserActivity.
     */
    public final int kind;
    public final KeyEvent.Callback target;

    /**
     * The callback is stored as-is, and onFocusChange casts it according to kind.
     */
    public FocusChangeHandler(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
        tag();
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it; returns the input if decoding fails.
    public static String decodeText(String text) {
        // The separator differs from the one ActionClickListener.decodeText uses, so encoded
        // strings from one class do not decode in the other.
        String body;
        try {
            byte[] bytes = Base64.decode(text, 0);
            Executors.defaultThreadFactory();
            String decoded = new String(bytes);
            tag();
            Thread.yield();
            // Index 1 keeps the text between the first and second separator. A decoded string with
            // no separator throws at index 1 and returns the original input.
            String[] parts = decoded.split("a\u016b\u010d");
            ViewConfiguration.getPressedStateDuration();
            body = parts[1];
        } catch (Exception e) {
            tag();
            return text;
        }
        System.currentTimeMillis();
        tag();
        Collections.emptyList();
        tag();
        ignore("'", "'");
        // These literal replacements run outside the try and in a fixed order: quotes first, then
        // newlines, then backslash-r pairs are removed.
        String unquoted = body.replace("\\'", "'");
        Runtime.getRuntime();
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        String unescaped = unquoted.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        tag();
        Thread.yield();
        tag();
        ignore("", "");
        String result = unescaped.replace("\\r", "");
        tag();
        return result;
    }

    // Intentionally does nothing.
    public static void ignore(String first, String second) {
    }

    public static String tag() {
        return "cg7mbl1jatwl1d130lu422s51vb6mapodc";
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        // Kind 0 passes searchView, not the view that changed focus, as the source to the
        // listener. Without a registered listener nothing happens.
        switch (kind) {
            case 0:
                SearchView searchView = (SearchView) target;
                View.OnFocusChangeListener onFocusChangeListener = searchView.mOnQueryTextFocusChangeListener;
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(searchView, hasFocus);
                }
                tag();
                return;
            default:
                BrowserActivity browserActivity = (BrowserActivity) target;
                // With no current view, neither focus gain nor focus loss has any effect.
                ViewGroup viewGroup = browserActivity.currentView;
                if (viewGroup != null) {
                    // Which wrapper is asked for the URL or title depends on whether currentView
                    // is a BaseWebView: x5WebView if so, sysWebViewWrapper otherwise.
                    if (hasFocus) {
                        if (viewGroup instanceof BaseWebView) {
                            if (browserActivity.x5WebView.getUrl() != null) {
                                TextView urlView = browserActivity.urlEditText;
                                tag();
                                urlView.setText("");
                            }
                        } else if (browserActivity.sysWebViewWrapper.getUrl() != null) {
                            TextView urlView = browserActivity.urlEditText;
                            tag();
                            urlView.setText("");
                        }
                    } else {
                        // Titles of 14 characters or fewer, and a null title, are shown as-is.
                        // Longer ones keep their first 14 characters plus "...". A 20-character
                        // title therefore shows as 17 characters.
                        String title = viewGroup instanceof BaseWebView ? browserActivity.x5WebView.getTitle() : browserActivity.sysWebViewWrapper.getTitle();
                        if (title == null || title.length() <= 14) {
                            browserActivity.urlEditText.setText(title);
                        } else {
                            TextView urlView = browserActivity.urlEditText;
                            CharSequence prefix = title.subSequence(0, 14);
                            tag();
                            ignore("...", "...");
                            urlView.setText(prefix + "...");
                        }
                        tag();
                        Looper.getMainLooper();
                        ((InputMethodManager) browserActivity.getSystemService(StringDecoder.decodeField(decodeText("w7xmxI1hxavEjVljV3J4SXZIbE1lWXhJTnBibkIxZEY5dFpYUm9iMlRIbE1lWXhJUER1c084eElzPWHFq8SNZcO5xI8=")))).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                tag();
                return;
        }
    }
}
