/*
 * Robolectric tests of BrowserActivity run each feature on both web engines, the X5 view and the
 * system WebView wrapper. The engine is chosen through the static AppConfig.x5Engine flag, which
 * start sets before building the activity. The helpers page and loaded find whichever view is
 * showing and read the last address its shadow recorded, so one assertion works for either engine.
 * Tests change static config and preferences, and reset puts these back after each test so none
 * leaks into the next.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.browser.BrowserViewClient;
import app.browser.BrowserWebClient;
import app.browser2.BrowserActivity;
import app.browser2.InitApplication;
import app.webview.WebChromeHandler;
import app.webview.WebChromeHandler2;
import config.AppConfig;
import theme.ColorChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Sets the engine flag first because the activity is created, started and resumed inside setup
     * and must see the chosen engine then; the flag stays set after the call.
     */
    static BrowserActivity start(boolean x5, Intent intent) {
        AppConfig.x5Engine = x5;
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    static BrowserActivity start(boolean x5) {
        return start(x5, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * The X5 view wraps a WebView reached through getView; when currentView is the X5 view that
     * inner view is the page, otherwise the system wrapper is.
     */
    static WebView page(BrowserActivity a) {
        return a.currentView == a.x5WebView ? (WebView) a.x5WebView.getView() : a.sysWebViewWrapper;
    }

    /**
     * Reads the address most recently passed to loadUrl on the showing page, as the Robolectric
     * WebView shadow records it.
     */
    static String loaded(BrowserActivity a) {
        return shadowOf(page(a)).getLastLoadedUrl();
    }

    /**
     * Clearing sharedPrefs makes the next start read preferences afresh, and textZoom goes back to
     * 100, so values stored or changed by one test do not reach the next.
     */
    @After
    public void reset() {
        AppConfig.internalUrlPatterns = "";
        AppConfig.sharedPrefs = null;
        ColorChecker.textZoom = 100;
    }

    @Test
    public void startSetsUpTheChosenEngineAndLoadsTheStartAddress() {
        BrowserActivity x5 = start(true);
        assertSame(x5.x5WebView, x5.currentView);
        assertTrue(x5.x5WebView.getWebChromeClient() instanceof WebChromeHandler2);
        assertTrue(x5.x5WebView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, x5.x5WebView.getSettings().getMixedContentMode());
        assertEquals(AppConfig.startUrl, loaded(x5));
        // With X5 chosen, the system wrapper is hidden with GONE.
        assertEquals(View.GONE, x5.sysWebViewWrapper.getVisibility());

        BrowserActivity sys = start(false);
        assertSame(sys.sysWebViewWrapper, sys.currentView);
        assertTrue(shadowOf(sys.sysWebViewWrapper).getWebChromeClient() instanceof WebChromeHandler);
        assertTrue(shadowOf(sys.sysWebViewWrapper).getWebViewClient() instanceof BrowserWebClient);
        assertEquals(AppConfig.startUrl, loaded(sys));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, sys.sysWebViewWrapper.getSettings().getMixedContentMode());
        // Startup is also expected to fill the static application context and a positive screen
        // width.
        assertNotNull(InitApplication.appContext);
        assertTrue(app.webview2.AppHelper.screenWidth > 0);
    }

    @Test
    public void enterInTheUrlFieldLoadsTheTypedAddress() {
        BrowserActivity a = start(false);
        a.urlEditText.setText("https://typed.test/page");
        a.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://typed.test/page", loaded(a));
        a.urlEditText.setText("https://other.test/");
        // A key-up Enter is ignored: the field now holds another address, yet the last load is
        // still the first one.
        a.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://typed.test/page", loaded(a));
    }

    @Test
    public void urlFieldFocusClearsItAndLosingFocusShowsTheShortenedTitle() {
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity a = start(x5);
            View.OnFocusChangeListener focus = a.urlEditText.getOnFocusChangeListener();
            a.urlEditText.setText("something");
            focus.onFocusChange(a.urlEditText, true);
            assertEquals("", a.urlEditText.getText().toString());
            // Robolectric's page title is its address: https://example.com/ has 20 characters.
            focus.onFocusChange(a.urlEditText, false);
            // The 20-character address is cut to its first 14 characters plus three dots.
            assertEquals("https://exampl...", a.urlEditText.getText().toString());
            a.loadUrl("https://a.test");
            focus.onFocusChange(a.urlEditText, false);
            assertEquals("https://a.test", a.urlEditText.getText().toString());
        }
    }

    @Test
    public void shellKeepsAllowedAddressesAndHandsOthersOn() {
        // A comma-separated list; the mixed case of the second entry checks that matching ignores
        // case.
        AppConfig.internalUrlPatterns = "kept.test,Also.Test";
        BrowserActivity sys = start(false);
        BrowserWebClient sysClient = (BrowserWebClient) shadowOf(sys.sysWebViewWrapper).getWebViewClient();
        // Mode 0 comes from a start with a plain MAIN intent, unlike the VIEW start in the in-app
        // browser test.
        assertEquals(0, sysClient.mode);
        BrowserActivity x5 = start(true);
        BrowserViewClient x5Client = (BrowserViewClient) x5.x5WebView.getWebViewClient();
        assertEquals(0, x5Client.mode);
        for (BrowserActivity a : new BrowserActivity[]{sys, x5}) {
            boolean isX5 = a == x5;
            ShadowActivity shadow = shadowOf(a);
            // Returning false lets the page load the address itself, and no activity is started.
            assertFalse(override(a, isX5, "https://kept.test/a"));
            assertFalse(override(a, isX5, "HTTPS://ALSO.test/b"));
            assertNull(shadow.getNextStartedActivity());

            // A web address matching no pattern is handed to a new BrowserActivity through a VIEW
            // intent carrying that address.
            assertTrue(override(a, isX5, "https://elsewhere.test/"));
            Intent browser = shadow.getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://elsewhere.test/", browser.getDataString());

            // A non-web scheme goes out as an implicit intent with no component, so any app that
            // handles the scheme can take it.
            assertTrue(override(a, isX5, "mailto:someone@example.com"));
            Intent external = shadow.getNextStartedActivity();
            assertNull(external.getComponent());
            assertEquals("mailto:someone@example.com", external.getDataString());
        }
        AppConfig.internalUrlPatterns = "";
        // With the list emptied again, the address stays in the page on both engines.
        assertFalse(override(sys, false, "https://anything.test/"));
        assertFalse(override(x5, true, "https://anything.test/"));
    }

    /**
     * Asks the engine's own client whether it takes over the address; the system client is read
     * from the shadow, which keeps the client that was set on the WebView.
     */
    static boolean override(BrowserActivity a, boolean x5, String url) {
        if (x5) {
            return ((BrowserViewClient) a.x5WebView.getWebViewClient()).shouldOverrideUrlLoading(a.x5WebView, url);
        }
        return shadowOf(a.sysWebViewWrapper).getWebViewClient().shouldOverrideUrlLoading(a.sysWebViewWrapper, url);
    }

    @Test
    public void inAppBrowserShowsProgressThenAddressAndTitle() {
        // A VIEW intent with data opens the activity as the in-app browser on that address.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://opened.test/"));
        BrowserActivity sys = start(false, view);
        assertEquals("https://opened.test/", loaded(sys));
        BrowserWebClient sysClient = (BrowserWebClient) shadowOf(sys.sysWebViewWrapper).getWebViewClient();
        // Mode 1 is what the VIEW start sets, and in this mode a further address stays in the
        // page.
        assertEquals(1, sysClient.mode);
        assertFalse(sysClient.shouldOverrideUrlLoading(sys.sysWebViewWrapper, "https://next.test/"));
        assertEquals(View.VISIBLE, sys.progressBar.getVisibility());
        // One second of main-looper time lets the progress animation reach 95 while the page is
        // still loading.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(95, sys.progressBar.getProgress());
        sysClient.onPageStarted(sys.sysWebViewWrapper, "https://next.test/", null);
        // onPageStarted writes the new address into the field; onPageFinished then hides the bar
        // and puts the page title in its place.
        assertEquals("https://next.test/", sys.urlEditText.getText().toString());
        sysClient.onPageFinished(sys.sysWebViewWrapper, "https://next.test/");
        assertEquals(View.GONE, sys.progressBar.getVisibility());
        assertEquals(sys.sysWebViewWrapper.getTitle(), sys.urlEditText.getText().toString());

        BrowserActivity x5 = start(true, view);
        BrowserViewClient x5Client = (BrowserViewClient) x5.x5WebView.getWebViewClient();
        assertEquals(1, x5Client.mode);
        assertFalse(x5Client.shouldOverrideUrlLoading(x5.x5WebView, "https://next.test/"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(95, x5.progressBar.getProgress());
        x5Client.onPageStarted(x5.x5WebView, "https://next.test/", null);
        assertEquals("https://next.test/", x5.urlEditText.getText().toString());
        x5Client.onPageFinished(x5.x5WebView, "https://next.test/");
        assertEquals(View.GONE, x5.progressBar.getVisibility());
        assertEquals(x5.x5WebView.getTitle(), x5.urlEditText.getText().toString());
    }

    @Test
    public void storedTextZoomUnderFiftyIsResetAndSaved() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Stores 30 in the preference file spn under key ts, which start reads as the text zoom.
        context.getSharedPreferences("spn", 4).edit().putInt("ts", 30).commit();
        BrowserActivity sys = start(false);
        assertEquals(100, sys.sysWebViewWrapper.getSettings().getTextZoom());
        // A zoom under 50 is applied as 100, and 100 is written back to the same key.
        assertEquals(100, context.getSharedPreferences("spn", 4).getInt("ts", 0));

        context.getSharedPreferences("spn", 4).edit().putInt("ts", 120).commit();
        // Clearing the cached preferences makes the next start read the file again, where 120,
        // which is not under 50, is used as stored.
        AppConfig.sharedPrefs = null;
        assertEquals(120, start(false).sysWebViewWrapper.getSettings().getTextZoom());

        AppConfig.sharedPrefs = null;
        // The X5 start is checked against the preference file and key given here; a stored 10 is
        // likewise applied as 100 and saved as 100.
        context.getSharedPreferences("", 4).edit().putInt("", 10).commit();
        BrowserActivity x5 = start(true);
        assertEquals(100, x5.x5WebView.getSettings().getTextZoom());
        assertEquals(100, context.getSharedPreferences("", 4).getInt("", 0));
    }

    @Test
    public void toolbarClosesTogglesTheMenuAndPicksAnImage() {
        BrowserActivity a = start(false);
        // The menu button toggles: a first click shows the popup and sets isMenuVisible, and a
        // second click hides it and clears the flag.
        a.findViewById(app.main.R.id.menu_button).performClick();
        assertTrue(a.isMenuVisible);
        assertTrue(a.menuPopup.isShowing());
        a.findViewById(app.main.R.id.menu_button).performClick();
        assertFalse(a.isMenuVisible);
        assertFalse(a.menuPopup.isShowing());

        // The image button starts a chooser for result with request code 100; an OK result
        // carrying a content address loads that address into the page.
        a.findViewById(app.main.R.id.image_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
        assertEquals("content://images/1", loaded(a));

        a.reloadButton.performClick();
        // Reload reaches the showing page exactly once.
        assertEquals(1, shadowOf(page(a)).getReloadInvocations());

        a.closeButton.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void uploadGetsThePickedItemOrNullOnCancel() {
        BrowserActivity a = start(true);
        // Starting from a non-null marker lets the later null check prove that the callback was
        // called with null, rather than not called at all.
        AtomicReference<Object> got = new AtomicReference<>("unset");
        a.uriCallback = got::set;
        // The options dialog starts a pick for result; an OK result passes its data address to the
        // single-address callback, which is then cleared.
        a.showOptionsDialog();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/7")));
        assertEquals(Uri.parse("content://files/7"), got.get());
        assertNull(a.uriCallback);

        a.uriArrayCallback = got::set;
        a.showOptionsDialog();
        pick = shadowOf(a).getNextStartedActivityForResult();
        // A cancel with no data gives the array callback null and clears it as well.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(got.get());
        assertNull(a.uriArrayCallback);
    }
}
