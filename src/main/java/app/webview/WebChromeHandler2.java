/*
 * Handles browser chrome events for a com.tencent.smtt WebView and reads and writes shared state
 * on the WebViewConfigurator holder: its context, web view, progress bar, custom fullscreen view
 * and callback, and cached video loading view. JavaScript alerts and confirms, geolocation prompts
 * and permission requests become app dialogs or UI-thread tasks. File chooser requests are stored
 * on the BrowserActivity, which answers them. onShowCustomView stores the view and callback on the
 * holder, and onHideCustomView takes them down and clears the view so that a later show is
 * accepted.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser2.BrowserActivity;
import app.browser2.InitApplication;
import app.browser2.StringDecoder;
import app.resources.R;
import app.browser.DialogBuilder;
import config.AppConfig;
import org.greenrobot.eventbus.EventBus;
import app.webview2.EventMessage;
import app.task.DeferredTask;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.concurrent.TimeUnit;

public final class WebChromeHandler2 extends WebChromeClient {

    public final WebViewConfigurator holder;

    public WebChromeHandler2(WebViewConfigurator holder) {
        this.holder = holder;
        tag();
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes it; returns the input on failure
    public static String decodeText(String str) {
        String part;
        try {
            SystemClock.uptimeMillis();
            byte[] decoded = Base64.decode(str, 0);
            Runtime.getRuntime();
            String text = new String(decoded);
            tag();
            Thread.currentThread();
            String[] split2 = text.split("ed\u0103");
            System.currentTimeMillis();
            part = split2[1];
        } catch (Exception e) {
            tag();
            return str;
        }
        Runtime.getRuntime();
        tag();
        sink("\\'", "\\'");
        tag();
        sink("'", "'");
        String replace = part.replace("\\'", "'");
        TimeUnit.values();
        tag();
        sink("\\n", "\\n");
        tag();
        sink("\n", "\n");
        String replace2 = replace.replace("\\n", "\n");
        Thread.yield();
        tag();
        VelocityTracker.obtain();
        tag();
        sink("", "");
        String result = replace2.replace("\\r", "");
        tag();
        return result;
    }

    public static void sink(String param1, String param2) {
    }

    public static String tag() {
        return "jryxcks1xe5xab7b8og8";
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewConfigurator holder = this.holder;
        // The view is inflated on the first call and cached on the holder, so later calls return
        // the same instance.
        if (holder.videoProgressView == null) {
            holder.videoProgressView = LayoutInflater.from(holder.context).inflate(R.layout.video_loading_progress, null);
        }
        View view = this.holder.videoProgressView;
        tag();
        return view;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {
        WebViewConfigurator holder = this.holder;
        tag();
        sink("YmLEhWVkxIN3N3BoeEkvSGxNZVl4SVBudlpIbnE1a2d4NVRIbU1TRHhhdkhsTVNSZWTEg8WrYsSF",
                "YmLEhWVkxIN3N3BoeEkvSGxNZVl4SVBudlpIbnE1a2d4NVRIbU1TRHhhdkhsTVNSZWTEg8WrYsSF");
        // The dialog message is built from three parts: a decoded prefix, the host of the page's
        // current URL, and a decoded suffix.
        String prefix = StringDecoder.decodeField(decodeText("YmLEhWVkxIN3N3BoeEkvSGxNZVl4SVBudlpIbnE1a2d4NVRIbU1TRHhhdkhsTVNSZWTEg8WrYsSF"));
        try {
            DialogBuilder dialogBuilder = new DialogBuilder(holder.context);
            dialogBuilder.title = holder.context.getString(R.string.js_alert_title);
            StringBuilder sb = new StringBuilder(prefix);
            // new URL throws on a null or malformed URL, and the catch below then drops the whole
            // dialog without notice.
            sb.append(new URL(holder.webView.getUrl()).getHost());
            tag();
            sink("Y8WrxIdlZMSDeDV6SGxNU1J4NVRIbU1TRElPaXZ0K2F4Z3VhQ3FPZWFoT1M5amVlOXJ1Uy9vZWFCcjhlVXg1akVnOGVjeDV6RWt3PT1lZMSDx5jHnMSH",
                    "Y8WrxIdlZMSDeDV6SGxNU1J4NVRIbU1TRElPaXZ0K2F4Z3VhQ3FPZWFoT1M5amVlOXJ1Uy9vZWFCcjhlVXg1akVnOGVjeDV6RWt3PT1lZMSDx5jHnMSH");
            sb.append(StringDecoder.decodeField(decodeText("Y8WrxIdlZMSDeDV6SGxNU1J4NVRIbU1TRElPaXZ0K2F4Z3VhQ3FPZWFoT1M5amVlOXJ1Uy9vZWFCcjhlVXg1akVnOGVjeDV6RWt3PT1lZMSDx5jHnMSH")));
            dialogBuilder.message = sb.toString();
            tag();
            sink("w7nDusSJZWTEg1pzZVl4SlBIbE1lWXhJUGxrSXptaEkvSGxNZVl4SVBIbHU2ZmlNU1ZlZMSDw7zDucSJ",
                    "w7nDusSJZWTEg1pzZVl4SlBIbE1lWXhJUGxrSXptaEkvSGxNZVl4SVBIbHU2ZmlNU1ZlZMSDw7zDucSJ");
            String allowText = StringDecoder.decodeField(decodeText("w7nDusSJZWTEg1pzZVl4SlBIbE1lWXhJUGxrSXptaEkvSGxNZVl4SVBIbHU2ZmlNU1ZlZMSDw7zDucSJ"));
            // The allow listener gets the geolocation callback and the origin. The deny listener
            // gets neither, only the value 0 and this handler.
            PermissionAllowListener allowListener = new PermissionAllowListener(this, geolocationPermissionsCallback, origin);
            dialogBuilder.positiveText = allowText;
            dialogBuilder.positiveListener = allowListener;
            tag();
            System.currentTimeMillis();
            String denyText = StringDecoder.decodeField(decodeText("w7nHlMSLZWTEg3g1cGl4SUhIbE1lWXhJUG1pNUxudTUzSGxNZVl4SVBEdkdYRWd3PT1lZMSDx5ZixIs="));
            PermissionDenyListener denyListener = new PermissionDenyListener(0, this);
            dialogBuilder.negativeText = denyText;
            dialogBuilder.negativeListener = denyListener;
            dialogBuilder.show();
        } catch (Exception unused) {
        }
        // super is called whether or not the dialog was built, and only after show() has returned.
        super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
        tag();
    }

    @Override
    public final void onHideCustomView() {
        // When AppConfig.customViewDisabled is set, nothing is torn down. With no stored custom
        // view there is nothing to hide, so the method returns early.
        if (!AppConfig.customViewDisabled) {
            WebViewConfigurator holder = this.holder;
            if (holder.customView == null) {
                tag();
                return;
            }
            Context context = holder.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.orientation;
            tag();
            sink("w7lixI1lZMSDZmFsc2VlZMSDZseUxI0=", "w7lixI1lZMSDZmFsc2VlZMSDZseUxI0=");
            // Orientation becomes landscape only when AppConfig.orientation equals the decoded
            // value, and portrait for any other value.
            activity.setRequestedOrientation(!orientation.equals(decodeText("w7lixI1lZMSDZmFsc2VlZMSDZseUxI0=")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.holder.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(this.holder.customView);
            // The view is cleared before the callback runs. onShowCustomView declines new views
            // while this field is non-null, so clearing it lets the next show proceed.
            this.holder.customView = null;
            this.holder.customViewCallback.onCustomViewHidden();
            this.holder.webView.setVisibility(View.VISIBLE);
            // Fullscreen is restored to AppConfig.fullscreenDefault, not to whatever state existed
            // before the view was shown.
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullscreen(AppConfig.fullscreenDefault);
            }
        }
        tag();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        WebViewConfigurator holder = this.holder;
        Context context = holder.context;
        // Returning true tells the WebView that the app owns this alert. The JsResult must then be
        // confirmed or cancelled, or the page's script stays blocked. The positive button gets
        // JsResultListener mode 1 and the negative button gets mode 0.
        try {
            DialogBuilder dialogBuilder = new DialogBuilder(context);
            dialogBuilder.title = context.getString(R.string.js_alert_title);
            dialogBuilder.message = message;
            dialogBuilder.positiveText = context.getString(R.string.dialog_positive);
            dialogBuilder.positiveListener = new JsResultListener(jsResult, 1);
            dialogBuilder.negativeText = context.getString(R.string.dialog_negative);
            dialogBuilder.negativeListener = new JsResultListener(jsResult, 0);
            dialogBuilder.show();
        } catch (Exception e) {
            // If the dialog cannot be built, the result is cancelled so the script does not stay
            // waiting.
            jsResult.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        WebViewConfigurator holder = this.holder;
        // Follows the same pattern as onJsAlert, with modes 3 and 2, but there is no try block. An
        // exception while building or showing the dialog propagates, and the JsResult is then left
        // unanswered.
        DialogBuilder dialogBuilder = new DialogBuilder(holder.context);
        Context context = holder.context;
        dialogBuilder.title = context.getString(R.string.js_confirm_title);
        dialogBuilder.message = message;
        dialogBuilder.positiveText = context.getString(R.string.dialog_positive);
        dialogBuilder.positiveListener = new JsResultListener(jsResult, 3);
        dialogBuilder.negativeText = context.getString(R.string.dialog_negative);
        dialogBuilder.negativeListener = new JsResultListener(jsResult, 2);
        dialogBuilder.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.holder.context).runOnUiThread(new DeferredTask(this, 11, request));
        tag();
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        WebViewConfigurator holder = this.holder;
        // holder.progress is read here but never written. Example: progress 97 with newProgress 50
        // calls animateProgress(97, 100, 100). With progress 90, no animation starts whatever
        // newProgress is.
        int progress = holder.progress;
        if (progress >= 95) {
            if (newProgress >= 40) {
                holder.animateProgress(progress, 100, 100);
            }
        }
        // The thresholds are independent: at 40 the progress bar is hidden, and at 60 the web view
        // is made visible.
        if (newProgress >= 40) {
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
        if (newProgress >= 60) {
            if (holder.webView.getVisibility() != View.VISIBLE) {
                holder.webView.setVisibility(View.VISIBLE);
            }
        }
        super.onProgressChanged(webView, newProgress);
        tag();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        tag();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        this.holder.getClass();
        // host may be null, and the title is forwarded only when it is set.
        BrowserActivity browserActivity = this.holder.host;
        if (browserActivity != null) {
            browserActivity.updateTitle(title);
        }
        tag();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        tag();
    }

    @Override
    public final void onShowCustomView(View customView, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // Event 332341 is posted on the default EventBus and both InitApplication flags are set to
        // true before any check. The flags therefore change even when the view is declined below.
        EventMessage event = new EventMessage(332341);
        EventBus.getDefault().post(event);
        InitApplication.enabled = true;
        InitApplication.initialized = true;
        WebViewConfigurator holder = this.holder;
        Context context = holder.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setFullscreen(true);
        }
        // With custom views disabled, the view is declined at once, but the popup step and the
        // super call below still run.
        if (AppConfig.customViewDisabled) {
            customViewCallback.onCustomViewHidden();
        } else {
            // The web view is hidden before the duplicate check. On the early-return path just
            // below, it therefore stays hidden.
            holder.webView.setVisibility(View.GONE);
            // A second view is declined while one is already shown. This path returns before the
            // popup step.
            if (this.holder.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(customView, customViewCallback);
                tag();
                return;
            }
            // A View can have only one parent, and addView throws if it already has one, so the
            // view is detached first.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.holder.customView = customView;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(this.holder.customView, layoutParams);
            // The callback is kept for onHideCustomView, which calls it after removing the view.
            this.holder.customViewCallback = customViewCallback;
        }
        if (AppConfig.showPopupOnCustomView) {
            // Unlike the instanceof check above, this cast is unconditional, so the popup path
            // needs the context to be a BrowserActivity.
            BrowserActivity activity = (BrowserActivity) context;
            PopupWindow popupWindow = activity.menuPopup;
            popupWindow.showAsDropDown(activity.findViewById(R.id.popup_anchor));
            // The popup is shown as a drop-down below the popup_anchor view, and then a
            // PopupDismisser thread is started for it.
            new PopupDismisser(popupWindow).start();
        }
        super.onShowCustomView(customView, customViewCallback);
        tag();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        Context context = this.holder.context;
        ((BrowserActivity) context).uriArrayCallback = valueCallback;
        ((BrowserActivity) context).showOptionsDialog();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        Context context = this.holder.context;
        ((BrowserActivity) context).uriCallback = callback;
        ((BrowserActivity) context).showOptionsDialog();
        tag();
    }
}
