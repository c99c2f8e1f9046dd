/*
 * Robolectric tests for the browser's views and JavaScript bridges, most of them built on
 * BrowserActivityTest.start, which opens BrowserActivity with the system WebView (false) or X5
 * (true). The tests cover file-chooser results reaching single- or multi-item callbacks, the web
 * extension bridge without an X5 extension, and touch interception near the left edge. Others
 * cover the toolbar home action, search focus forwarding and the bridges' getSource toggle. Two
 * tests write static state that others can see: AppHelper.screenWidth and InitApplication.enabled,
 * the second reset to false at the end of its test.
 */
package app;

import static app.BrowserActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;

import app.browser.WebExtensionBridge;
import app.browser2.BrowserActivity;
import app.browser2.FileChooserActivity;
import app.browser2.InitApplication;
import app.browser2.WebPageActivity;
import app.task.ActionClickListener;
import app.task.FocusChangeHandler;
import app.task.ToolbarController;
import app.webview.JsBridge;
import app.webview.JsBridge2;
import app.webview.WebChromeHandler;
import app.webview.WebChromeHandler2;
import app.webview2.AppHelper;
import bridge.ChromeClientBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    @Test
    public void fileChooserActivityHandsThePickedItemToEitherCallback() {
        FileChooserActivity a = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        ChromeClientBridge chrome = (ChromeClientBridge) a.webView.getWebChromeClient();
        Intent picked = new Intent().setData(Uri.parse("content://picked/1"));

        // The "unset" start value lets the assertion show that the callback really received the
        // Uri.
        AtomicReference<Object> single = new AtomicReference<>("unset");
        chrome.openFileChooser(single::set, "*/*", "");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Receiving the result through the shadow runs the activity's result handling, which must
        // pass the Uri on and then clear the stored callback.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(Uri.parse("content://picked/1"), single.get());
        assertNull(a.uploadCallback);

        chrome.openFileChooser(single::set, "*/*", "");
        // A cancelled pick must still call the callback, with null; single held a Uri before, so
        // the null proves the call happened.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(single.get());
        assertNull(a.uploadCallback);

        AtomicReference<Uri[]> many = new AtomicReference<>();
        // Returning true means the client took the request and will answer through the callback.
        assertTrue(chrome.onShowFileChooser(a.webView, many::set, null));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[]{Uri.parse("content://picked/1")}, many.get());
        assertNull(a.uploadCallbacks);

        chrome.onShowFileChooser(a.webView, many::set, null);
        // As in the single case, the earlier array turning into null shows that cancelling calls
        // the multi-item callback with null.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(many.get());
        assertNull(a.uploadCallbacks);
    }

    @Test
    public void webPageActivityBindsItsBridgeWhoseX5BranchesNeedTheCore() {
        WebPageActivity a = Robolectric.buildActivity(WebPageActivity.class).setup().get();
        assertNotNull(shadowOf((android.webkit.WebView) a.webView.getView()).getLastLoadedUrl());
        // Under Robolectric there is no X5 extension, so the four button handlers below run
        // without it and must not show a toast.
        assertNull(a.webView.getX5WebViewExtension());
        WebExtensionBridge bridge = new WebExtensionBridge(a);
        bridge.onX5ButtonClicked();
        bridge.onCustomButtonClicked();
        bridge.onPageVideoClicked();
        bridge.onLiteWndButtonClicked();
        assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    /**
     * Builds an event with equal down and event times, at y = 10 with no meta state.
     */
    static MotionEvent event(int action, float x) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, 10, 0);
    }

    /**
     * Sends a down and then a move 50 px to the right, and reports whether the page left the
     * parent's disallow-intercept flag cleared.
     */
    static boolean parentMayIntercept(View page, FrameLayout parent, float downX) {
        page.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, downX));
        page.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, downX + 50));
        return !shadowOf(parent).getDisallowInterceptTouchEvent();
    }

    @Test
    public void parentMayInterceptOnlyGesturesFromTheLeftFifth() {
        // With a width of 1000, the left fifth ends at 200: 150 and 100 fall inside it, while 250
        // and 600 fall outside.
        AppHelper.screenWidth = 1000;
        BrowserActivity a = start(false);
        FrameLayout parent = (FrameLayout) a.sysWebViewWrapper.getParent();
        assertTrue(parentMayIntercept(a.sysWebViewWrapper, parent, 150));
        assertFalse(parentMayIntercept(a.sysWebViewWrapper, parent, 250));

        BrowserActivity x5 = start(true);
        FrameLayout x5Parent = (FrameLayout) x5.x5WebView.getParent();
        assertTrue(parentMayIntercept(x5.x5WebView, x5Parent, 100));
        assertFalse(parentMayIntercept(x5.x5WebView, x5Parent, 600));
    }

    @Test
    public void canScrollHorizontallyFollowsTheScrollRange() {
        BrowserActivity a = start(false);
        app.browser.core.web.GestureWebView page = a.sysWebViewWrapper;
        // Robolectric lays the page out at the screen's width with content that fits: no scroll.
        assertFalse(page.canScrollHorizontally(1));
        assertFalse(page.canScrollHorizontally(-1));
        assertFalse(a.x5WebView.canScrollHorizontally(1));
    }

    @Test
    public void homeItemReachesTheWindowCallbackOnlyWhenTheMenuIsReady() {
        BrowserActivity a = start(true);
        ToolbarController controller = new ToolbarController(a.urlEditText, "Home");
        List<CharSequence> selected = new ArrayList<>();
        // This proxy records the title of each item passed to onMenuItemSelected (args[1] is the
        // MenuItem). It returns true for boolean methods and null for everything else.
        controller.windowCallback = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMenuItemSelected")) {
                        selected.add(((MenuItem) args[1]).getTitle());
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        ActionClickListener home = new ActionClickListener(controller);
        // menuReady starts false, so this click must not reach the window callback.
        home.onClick(null);
        assertTrue(selected.isEmpty());
        controller.menuReady = true;
        home.onClick(null);
        assertEquals(List.of("Home"), selected);

        List<String> clicks = new ArrayList<>();
        // The other constructor takes a ClickHandler and only runs it on click; no menu is
        // involved.
        new ActionClickListener(a, (handler.ClickHandler) () -> clicks.add("clicked"), 0).onClick(null);
        assertEquals(List.of("clicked"), clicks);
    }

    @Test
    public void searchViewFocusIsForwardedWithTheSearchViewAsSource() {
        BrowserActivity a = start(true);
        SearchView search = new SearchView(a);
        List<Object> seen = new ArrayList<>();
        search.mOnQueryTextFocusChangeListener = (v, hasFocus) -> { seen.add(v); seen.add(hasFocus); };
        // The event arrives from urlEditText, but the listener must see the search view as its
        // source.
        new FocusChangeHandler(search, 0).onFocusChange(a.urlEditText, true);
        assertEquals(List.of(search, true), seen);
        // With no listener set, forwarding is skipped without error and nothing more is recorded.
        search.mOnQueryTextFocusChangeListener = null;
        new FocusChangeHandler(search, 0).onFocusChange(a.urlEditText, false);
        assertEquals(2, seen.size());
    }

    @Test
    public void getSourceSetsEnabledOnlyForTheExpectedValues() {
        BrowserActivity sys = start(false);
        // Each bridge is built from the object held by its engine's chrome client: the manager for
        // the system WebView, the holder for X5.
        JsBridge bridge = new JsBridge(((WebChromeHandler) shadowOf(sys.sysWebViewWrapper).getWebChromeClient()).manager);
        BrowserActivity x5 = start(true);
        JsBridge2 bridge2 = new JsBridge2(((WebChromeHandler2) x5.x5WebView.getWebChromeClient()).holder);
        // The keys each bridge compares with, decoded by the bridge's own decoder from its literals.
        String[][] keys = {
                {JsBridge.decodeBase64Lines("w7nDvMSTYseUxJF0cnVlYseUxJHDuWHEkw=="), JsBridge.decodeBase64Lines("w7rHmMSVYseUxJFmYWxzZWLHlMSRx5xixIE=")},
                {JsBridge2.decodeText("x5hixI9kw7nEj3RydWVkw7nEj8ecw7rEkQ=="), JsBridge2.decodeText("w7rDvMSRZMO5xI9mYWxzZWTDucSPw7xkxJM=")}};
        // For each bridge, an unrelated value leaves the flag set, the second key clears it, and
        // the first key sets it again.
        for (int i = 0; i < 2; i++) {
            Object b = i == 0 ? bridge : bridge2;
            InitApplication.enabled = true;
            source(b, "unrelated");
            assertTrue(InitApplication.enabled);
            source(b, keys[i][1]);
            assertFalse(InitApplication.enabled);
            source(b, keys[i][0]);
            assertTrue(InitApplication.enabled);
        }
        // Resets the static flag so that later tests do not inherit the state left by this test.
        InitApplication.enabled = false;
    }

    static void source(Object bridge, String value) {
        // The two bridge classes have separate getSource methods, so the call is chosen by type.
        if (bridge instanceof JsBridge) ((JsBridge) bridge).getSource(value); else ((JsBridge2) bridge).getSource(value);
    }
}
