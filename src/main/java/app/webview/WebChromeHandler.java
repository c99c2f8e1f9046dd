/*
 * Routes WebView chrome callbacks into the shared WebViewManager state and its BrowserActivity.
 * These cover title updates, the file chooser, permission requests deferred to the UI thread,
 * progress display, JavaScript alert and confirm dialogs, and full-screen custom views.
 * onShowCustomView and onHideCustomView work as a pair through the manager's customView and
 * customViewCallback fields. Show hides the WebView and attaches the view to the window's decor
 * view. Hide detaches it, clears the field, calls the stored callback, and restores orientation,
 * WebView visibility and the full-screen setting. The manager's context is cast to Activity or
 * BrowserActivity in several callbacks, so it must be a BrowserActivity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.DialogBuilder;

import app.browser2.BrowserActivity;
import app.browser2.InitApplication;

import app.task.DeferredTask;

import app.webview2.EventMessage;

import java.util.Collections;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import app.resources.R;

public final class WebChromeHandler extends WebChromeClient {
    public static final int DEFAULT_MODE;
    /**
     * Shared state read and changed by these callbacks: context, activity, WebView, progress bar,
     * progress value and custom-view fields.
     */
    public final WebViewManager manager;

    static {
        DEFAULT_MODE = 0;
    }

    public static void ignoreArgs(String a, String b) {
    }

    public static String sentinel() {
        return "wfy09rnw77qelyd56k7";
    }

    // Decodes the Base64 input and returns the part after the separator, or the input itself on failure.
    public static String decodeBase64Text(String input) {
        String segment;
        try {
            // Bad Base64, or decoded text without the separator, leaves parts[1] unavailable; the
            // catch below then returns the input unchanged.
            byte[] decoded = Base64.decode(input, 0);
            Collections.emptyList();
            String text = new String(decoded);
            sentinel();
            ignoreArgs("e\u01d8\u010d", "e\u01d8\u010d");
            String[] parts = text.split("e\u01d8\u010d");
            Resources.getSystem();
            segment = parts[1];
        } catch (Exception e) {
            sentinel();
            return input;
        }
        ViewConfiguration.getLongPressTimeout();
        sentinel();
        VelocityTracker.obtain();
        sentinel();
        System.nanoTime();
        // Same unescaping order as elsewhere: \' becomes ', a literal backslash-n becomes a
        // newline, and a literal backslash-r is removed.
        String normalized = segment.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        sentinel();
        ignoreArgs("\\n", "\\n");
        sentinel();
        String withNewlines = normalized.replace("\\n", "\n");
        Parcel.obtain();
        sentinel();
        System.currentTimeMillis();
        sentinel();
        ignoreArgs("", "");
        String normalizedAll = withNewlines.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        sentinel();
        return normalizedAll;
    }

    public WebChromeHandler(WebViewManager manager) {
        this.manager = manager;
        sentinel();
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        sentinel();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        sentinel();
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.manager.context).runOnUiThread(new DeferredTask(this, 10, request));
        sentinel();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Context context = this.manager.context;
        ((BrowserActivity) context).webkitUriArrayCallback = filePathCallback;
        ((BrowserActivity) context).showOptionsDialog();
        return true;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewManager webViewManager = this.manager;
        // Inflated once and cached on the manager, so later calls return the same view.
        if (webViewManager.videoProgressView == null) {
            webViewManager.videoProgressView = LayoutInflater.from(webViewManager.context).inflate(R.layout.video_loading_progress, null);
        }
        View view = webViewManager.videoProgressView;
        sentinel();
        return view;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity browserActivity = this.manager.activity;
        // A null activity means the title is dropped without error.
        if (browserActivity != null) {
            browserActivity.updateTitle(title);
        }
        sentinel();
    }

    @Override
    public final void onHideCustomView() {
        // With custom views disabled, onShowCustomView never attaches a view, so there is nothing
        // to undo here.
        if (!AppConfig.customViewDisabled) {
            // With no attached view there is nothing to remove, and the stored callback is not
            // invoked.
            if (this.manager.customView == null) {
                sentinel();
                return;
            }
            Activity activity = (Activity) this.manager.context;
            String orientation = AppConfig.orientation;
            sentinel();
            ignoreArgs("ZcO5xI9lx5jEjWZhbHNlZceYxI1jx5rEjw==", "ZcO5xI9lx5jEjWZhbHNlZceYxI1jx5rEjw==");
            // Portrait unless the configured orientation equals the decoded reference value, in
            // which case landscape.
            activity.setRequestedOrientation((!orientation.equals(decodeBase64Text("ZcO5xI9lx5jEjWZhbHNlZceYxI1jx5rEjw=="))) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.manager.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(this.manager.customView);
            // Clearing the field lets the next onShowCustomView attach its view instead of
            // refusing it because one is already shown.
            this.manager.customView = null;
            this.manager.customViewCallback.onCustomViewHidden();
            this.manager.webView.setVisibility(View.VISIBLE);
            if (this.manager.context instanceof BrowserActivity) {
                ((BrowserActivity) this.manager.context).setFullscreen(AppConfig.fullscreenDefault);
            }
        }
        sentinel();
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Once the manager's own value has reached 95, any report of 40 or more animates to 100,
        // e.g. stored 96 and reported 50 give animateProgress(96, 100, 100).
        if (this.manager.progress >= 95 && progress >= 40) {
            WebViewManager webViewManager = this.manager;
            webViewManager.animateProgress(webViewManager.progress, 100, 100);
        }
        // The bar is hidden at 40 and the WebView shown at 60, so the page becomes visible before
        // loading finishes.
        if (progress >= 40 && this.manager.progressBar.getVisibility() == View.VISIBLE) {
            this.manager.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && this.manager.webView.getVisibility() != View.VISIBLE) {
            this.manager.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, progress);
        sentinel();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        // If building or showing the dialog throws, the result is cancelled so the page's alert
        // call is not left waiting. Returning true tells WebView that the app handles the dialog.
        try {
            DialogBuilder build = new DialogBuilder(this.manager.context);
            final Context context = this.manager.context;
            build.title = context.getString(R.string.js_alert_title);
            build.message = message;
            build.positiveText = context.getString(R.string.dialog_positive);
            // Each listener gets a code along with the result: alert uses 1 for positive and 0 for
            // negative, and confirm uses 3 and 2.
            build.positiveListener = new JsResultListener(result, 1);
            build.negativeText = context.getString(R.string.dialog_negative);
            build.negativeListener = new JsResultListener(result, 0);
            build.show();
        } catch (Exception e) {
            result.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, final String url, String message, final JsResult result) {
        Context context = this.manager.context;
        DialogBuilder build = new DialogBuilder(context);
        build.title = context.getString(R.string.js_confirm_title);
        build.message = message;
        build.positiveText = context.getString(R.string.dialog_positive);
        build.positiveListener = new JsResultListener(result, 3);
        build.negativeText = context.getString(R.string.dialog_negative);
        build.negativeListener = new JsResultListener(result, 2);
        build.show();
        return true;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Runs on every show, before any check: an EventMessage with code 332341 is posted and
        // both InitApplication flags are set true.
        EventMessage event = new EventMessage(332341);
        EventBus.getDefault().post(event);
        InitApplication.enabled = true;
        InitApplication.initialized = true;
        if (this.manager.context instanceof BrowserActivity) {
            ((BrowserActivity) this.manager.context).setFullscreen(true);
        }
        if (AppConfig.customViewDisabled) {
            // A disabled custom view is declined at once by signalling it hidden, though full
            // screen was already switched on above.
            callback.onCustomViewHidden();
        } else {
            this.manager.webView.setVisibility(View.GONE);
            // A view is already attached, so the new one is refused through its callback, and the
            // method returns without the popup step.
            if (this.manager.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                sentinel();
                return;
            }
            // addView throws IllegalStateException for a view that already has a parent, so the
            // view is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.manager.customView = view;
            ((ViewGroup) ((Activity) this.manager.context).getWindow().getDecorView()).addView(this.manager.customView, layoutParams);
            this.manager.customViewCallback = callback;
        }
        // Shown on both the attached and the disabled path whenever the setting is on; the context
        // must be a BrowserActivity, and PopupDismisser is started for the shown popup.
        if (AppConfig.showPopupOnCustomView) {
            final BrowserActivity browserActivity = (BrowserActivity) this.manager.context;
            PopupWindow popupWindow = browserActivity.menuPopup;
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.popup_anchor));
            new PopupDismisser(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        sentinel();
    }
}
