/*
 * Makes a WebView that decides, per gesture, whether ancestor views may intercept touches. Each
 * dispatched event first goes to an optional listener, ACTION_DOWN records the raw x in startX,
 * and later moves use that x. canScrollHorizontally reports horizontal edges from the scroll
 * offset, range and extent, and the remaining overrides defer to WebView.
 */
package app.browser.core.web;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.webview2.AppHelper;

import app.browser.core.WebViewPage;

import task.TouchListener;

public class GestureWebView extends WebView {

    public float startX;
    /**
     * This listener is called directly by dispatchTouchEvent, apart from the one set in the
     * constructor; its return value is ignored, so it sees events but cannot consume them.
     */
    public View.OnTouchListener touchListener;


    public GestureWebView(Context context, AttributeSet set) {
        super(context, set);
        setClickable(true);

        this.setOnTouchListener(new TouchListener(2, this));

    }


    public void setOnTouchListenerWebview(View.OnTouchListener onTouchListenerWebview) {
        this.touchListener = onTouchListenerWebview;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    public void setParent(int i) {
        // No-op.
    }

    public void setWebViewPage(WebViewPage browserPage) {
        // No-op.
    }

    public static String decodeString(String encodedString) {
        try {
            byte[] decode = Base64.decode(encodedString, 0);
            // Malformed Base64, or a decoded text without the separator, throws, and the catch
            // returns the input unchanged; otherwise only the part between the first and second
            // separator is kept, with escaped quotes and newlines restored and escaped carriage
            // returns dropped.
            return new String(decode).split("df\u0101")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception e) {
            return encodedString;
        }
    }

    public static void noop(String from, String to) {}

    // Returns a fixed identifier string.
    public static String classTag() {
        return "dv89r3himorh9q8nf106tjvs1ytzto9fqdaf5u";
    }


    @Override
    public final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int offset = this.computeHorizontalScrollOffset();
        int maxOffset = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
        // Range minus extent is the farthest scroll offset, and zero means the content fits. With
        // range 1500 and extent 1000 it is 500, and offset 499 already reports no rightward scroll
        // because the check stops at 498.
        if (maxOffset == 0) {
            return false;
        }
        if (direction < 0) {
            if (offset > 0) {
                return true;
            }
        } else if (offset < maxOffset - 1) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Ancestors are blocked from intercepting by default; only the ACTION_MOVE branch below
        // can lift the block.
        requestDisallowInterceptTouchEvent(true);

        View.OnTouchListener onTouchListener = this.touchListener;
        if (onTouchListener != null) {
            // This runs before the switch, so on ACTION_DOWN the listener still sees the previous
            // gesture's startX.
            onTouchListener.onTouch(this, event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The parent may intercept only when the gesture began left of a fifth of the screen
                // width. With a width of 1000, that is a raw x below 200.
                requestDisallowInterceptTouchEvent( !(this.startX < AppHelper.screenWidth
                        * 1.0F
                        / 5.0F));
                break;
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                this.startX = event.getRawX();
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

}
