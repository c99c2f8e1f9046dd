/*
 * Tests how each engine's chrome client answers requests from the page: JavaScript alerts and
 * confirms, file choosers, permission and geolocation prompts, fullscreen video and load progress.
 * The helpers fetch the system client through the WebView shadow and the X5 client from the view
 * itself. latest returns the newest dialog, so a test can press its buttons right after the call
 * that shows it. Static flags set by the fullscreen test are reset after each test.
 */
package app;

import static app.BrowserActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import app.browser2.BrowserActivity;
import app.browser2.InitApplication;
import app.webview.WebChromeHandler;
import app.webview.WebChromeHandler2;
import app.webview2.EventMessage;
import config.AppConfig;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PageRequestsTest {
    /**
     * The system WebView's client is read from its Robolectric shadow.
     */
    static WebChromeHandler sysChrome(BrowserActivity a) {
        return (WebChromeHandler) shadowOf(a.sysWebViewWrapper).getWebChromeClient();
    }

    static WebChromeHandler2 x5Chrome(BrowserActivity a) {
        return (WebChromeHandler2) a.x5WebView.getWebChromeClient();
    }

    /**
     * Returns the most recent dialog of any kind, cast to AlertDialog; each use comes right after
     * the call that shows that dialog.
     */
    static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Records which of cancel or confirm was called last, so each button can be matched to its
     * answer.
     */
    static class X5Result implements com.tencent.smtt.export.external.interfaces.JsResult {
        String answer;
        @Override public void cancel() { answer = "cancel"; }
        @Override public void confirm() { answer = "confirm"; }
    }

    /**
     * Turns off the flags the fullscreen test sets, so no later test shows the popup or starts
     * with enabled already set.
     */
    @After
    public void reset() {
        AppConfig.showPopupOnCustomView = false;
        InitApplication.enabled = false;
    }

    @Test
    public void alertAndConfirmAnsweredEachWayOnBothEngines() {
        BrowserActivity x5 = start(true);
        // Round 0 presses the positive button and expects confirm; round 1 presses the negative
        // button and expects cancel.
        String[] expected = {"confirm", "cancel"};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < 2; i++) {
            X5Result alert = new X5Result();
            // onJsAlert returns true, meaning the client handles the alert itself, with a dialog
            // titled by js_alert_title that shows the message.
            assertTrue(x5Chrome(x5).onJsAlert(x5.x5WebView, "u", "hello", alert));
            assertEquals("hello", shadowOf(latest()).getMessage().toString());
            assertEquals(x5.getString(app.resources.R.string.js_alert_title), shadowOf(latest()).getTitle().toString());
            latest().getButton(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(expected[i], alert.answer);
            X5Result confirm = new X5Result();
            x5Chrome(x5).onJsConfirm(x5.x5WebView, "u", "sure?", confirm);
            assertEquals(x5.getString(app.resources.R.string.js_confirm_title), shadowOf(latest()).getTitle().toString());
            latest().getButton(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(expected[i], confirm.answer);
        }

        BrowserActivity sys = start(false);
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each result adds confirm to answers whenever its receiver is called.
            android.webkit.JsResult alert = new android.webkit.JsResult(r -> answers.add("confirm"));
            sysChrome(sys).onJsAlert(sys.sysWebViewWrapper, "u", "hi", alert);
            latest().getButton(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            android.webkit.JsResult confirm = new android.webkit.JsResult(r -> answers.add("confirm"));
            sysChrome(sys).onJsConfirm(sys.sysWebViewWrapper, "u", "ok?", confirm);
            latest().getButton(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            // Robolectric's JsResult records a cancel instead of calling back.
            assertEquals(i == 1, shadowOf(alert).wasCancelled());
            assertEquals(i == 1, shadowOf(confirm).wasCancelled());
        }
        // Only round 0 calls back, once for the alert and once for the confirm; round 1 records
        // two cancels instead.
        assertEquals(List.of("confirm", "confirm"), answers);
    }

    @Test
    public void pageUploadOnBothEnginesReachesTheActivityCallback() {
        BrowserActivity sys = start(false);
        AtomicReference<Uri[]> got = new AtomicReference<>();
        // The system client takes the chooser, returns true, and keeps the callback on the
        // activity until the pick returns.
        assertTrue(sysChrome(sys).onShowFileChooser(sys.sysWebViewWrapper, got::set, null));
        assertNotNull(sys.webkitUriArrayCallback);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(sys).getNextStartedActivityForResult();
        shadowOf(sys).receiveResult(pick.intent, BrowserActivity.RESULT_OK, new android.content.Intent().setData(Uri.parse("content://a/1")));
        // A single picked item reaches the array callback as a one-element array.
        assertArrayEquals(new Uri[]{Uri.parse("content://a/1")}, got.get());

        BrowserActivity x5 = start(true);
        AtomicReference<Uri> single = new AtomicReference<>();
        // The X5 single-item chooser passes the picked address straight to its callback.
        x5Chrome(x5).openFileChooser(single::set, "*/*", "");
        pick = shadowOf(x5).getNextStartedActivityForResult();
        shadowOf(x5).receiveResult(pick.intent, BrowserActivity.RESULT_OK, new android.content.Intent().setData(Uri.parse("content://b/2")));
        assertEquals(Uri.parse("content://b/2"), single.get());
        assertTrue(x5Chrome(x5).onShowFileChooser(x5.x5WebView, got::set, null));
        pick = shadowOf(x5).getNextStartedActivityForResult();
        shadowOf(x5).receiveResult(pick.intent, BrowserActivity.RESULT_CANCELED, null);
        // got still held the earlier array, so null here shows that the cancel was delivered.
        assertNull(got.get());
    }

    @Test
    public void permissionRequestsAreGrantedOrDeniedByTheUserOnBothEngines() {
        BrowserActivity sys = start(false);
        List<String> granted = new ArrayList<>();
        sysChrome(sys).onPermissionRequest(new android.webkit.PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://p.test"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] r) { granted.addAll(List.of(r)); }
            @Override public void deny() { granted.add("denied"); }
        });
        ShadowLooper.idleMainLooper();
        // Nothing is granted before the user answers the dialog, and the dialog's message names
        // the origin.
        assertTrue(granted.isEmpty());
        assertTrue(shadowOf(latest()).getMessage().toString().contains("https://p.test"));
        // The positive button grants the requested resources, here video capture.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserActivity x5 = start(true);
        x5Chrome(x5).onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://p.test"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] r) { granted.addAll(List.of(r)); }
            @Override public void deny() { granted.add("denied"); }
        });
        ShadowLooper.idleMainLooper();
        // On X5 the negative button denies, so the list ends with video capture and then denied.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE, "denied"), granted);
    }

    @Test
    public void geolocationPromptAllowsTheOriginOrIsClosed() {
        BrowserActivity x5 = start(true);
        List<String> invoked = new ArrayList<>();
        GeolocationPermissionsCallback callback = (origin, allow, retain) -> invoked.add(origin + "=" + allow);
        x5Chrome(x5).onGeolocationPermissionsShowPrompt("https://geo.test", callback);
        AlertDialog dialog = latest();
        assertTrue(dialog.isShowing());
        // The X5 client's own prompt handling, which the handler calls after the dialog, allows at once.
        assertEquals(1, invoked.size());
        // The positive button calls back again with allow, which makes two calls.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("https://geo.test=true", "https://geo.test=true"), invoked);

        x5Chrome(x5).onGeolocationPermissionsShowPrompt("https://geo.test", callback);
        AlertDialog second = latest();
        // Each prompt shows a new dialog.
        assertNotSame(dialog, second);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());
        // The negative button closes the dialog without a call of its own; the third call is the
        // handler's immediate allow after the second prompt.
        assertEquals(3, invoked.size());
    }

    /**
     * Records the code of every EventMessage posted to the default bus.
     */
    public static class Listener {
        final List<Integer> codes = new ArrayList<>();
        @Subscribe public void on(EventMessage m) { codes.add(m.code); }
    }

    @Test
    public void fullscreenVideoIsShownAndHiddenOnBothEngines() throws Exception {
        // With this flag on, showing a custom view also shows the menu popup, which is dismissed
        // after PopupDismisser.DELAY_MS.
        AppConfig.showPopupOnCustomView = true;
        Listener listener = new Listener();
        // Registered on the default bus and unregistered in finally, so the listener does not
        // outlive the test.
        EventBus.getDefault().register(listener);
        try {
            for (boolean isX5 : new boolean[]{false, true}) {
                BrowserActivity a = start(isX5);
                ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
                View video = new View(a);
                List<String> hidden = new ArrayList<>();
                View page = isX5 ? a.x5WebView : a.sysWebViewWrapper;
                if (isX5) {
                    x5Chrome(a).onShowCustomView(video, (IX5WebChromeClient.CustomViewCallback) () -> hidden.add("x5"));
                } else {
                    sysChrome(a).onShowCustomView(video, (WebChromeClient.CustomViewCallback) () -> hidden.add("sys"));
                }
                // The video is added straight to the window's decor view, while the page is hidden
                // and the window goes fullscreen.
                assertSame(decor, video.getParent());
                assertEquals(View.GONE, page.getVisibility());
                assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
                assertTrue(InitApplication.enabled);
                assertTrue(a.menuPopup.isShowing());
                // Sleeps past the delay with 500 ms to spare, then idles the looper so the
                // dismissal runs.
                Thread.sleep(app.webview.PopupDismisser.DELAY_MS + 500);
                ShadowLooper.idleMainLooper();
                assertFalse(a.menuPopup.isShowing());

                if (isX5) x5Chrome(a).onHideCustomView(); else sysChrome(a).onHideCustomView();
                // Hiding detaches the video, shows the page again, calls the callback once, asks
                // for portrait orientation and clears the fullscreen flag.
                assertNull(video.getParent());
                assertEquals(View.VISIBLE, page.getVisibility());
                assertEquals(1, hidden.size());
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
                assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View loading = isX5 ? x5Chrome(a).getVideoLoadingProgressView() : sysChrome(a).getVideoLoadingProgressView();
                assertNotNull(loading);
                // A second request returns the same loading view, so the view is made once and
                // kept.
                assertSame(loading, isX5 ? x5Chrome(a).getVideoLoadingProgressView() : sysChrome(a).getVideoLoadingProgressView());
            }
            // The round for each engine posts one EventMessage, and both carry the same code.
            assertEquals(List.of(332341, 332341), listener.codes);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void progressDrivenToHundredHidesTheBar() {
        BrowserActivity sys = start(false);
        app.webview.WebViewManager manager = sysChrome(sys).manager;
        manager.progressBar.setVisibility(View.VISIBLE);
        // Animates from 0 to 95 over 400 ms; a second of looper time completes it, and the bar
        // stays visible below 100.
        manager.animateProgress(0, 95, 400);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(95, manager.progress);
        assertEquals(View.VISIBLE, manager.progressBar.getVisibility());
        // A reported 30, below the current 95, does not hide the bar.
        sysChrome(sys).onProgressChanged(sys.sysWebViewWrapper, 30);
        assertEquals(View.VISIBLE, manager.progressBar.getVisibility());
        // Reaching 100 sets the bar to 100 and hides it.
        manager.animateProgress(95, 100, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(100, manager.progressBar.getProgress());
        assertEquals(View.GONE, manager.progressBar.getVisibility());

        BrowserActivity x5 = start(true);
        app.webview.WebViewConfigurator holder = x5Chrome(x5).holder;
        holder.progressBar.setVisibility(View.VISIBLE);
        // The X5 holder is set to 95 by hand; a report of 80 then drives it to 100 and hides the
        // bar within a second.
        holder.progress = 95;
        x5Chrome(x5).onProgressChanged(x5.x5WebView, 80);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(100, holder.progress);
        assertEquals(View.GONE, holder.progressBar.getVisibility());
    }
}
