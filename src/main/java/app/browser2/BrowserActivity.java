/*
 * Hosts the browser screen. onCreate wires the toolbar, the menu popup and one of two web views,
 * chosen by AppConfig.x5Engine, and records that view in currentView. Every later load, reload and
 * menu refresh goes to the view currentView holds. Only launcher-style starts give the view a
 * client built here. Addresses that are not http or https are passed to other apps through
 * openExternalIntent. A picker result is handed to each waiting upload callback, which is then
 * cleared; the image request loads the picked address instead.
 */
package app.browser2;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.browser.BrowserViewClient;
import app.browser.BrowserWebClient;
import app.browser.SearchKeyListener;
import app.browser.core.web.GestureWebView;
import app.browser.core.web.SwipeWebView;
import app.main.R;
import app.task.ActionClickListener;
import app.task.FocusChangeHandler;
import app.ui.listener.ToolbarClickListener;
import app.webview.WebViewConfigurator;
import app.webview.WebViewManager;
import compat.PermissionHelper;
import config.AppConfig;

/**
 * The app's screen. Started from the launcher it is the shell, whose client keeps the allowed
 * addresses; started by launchBrowserApp it is the in-app browser for one address.
 */
public class BrowserActivity extends Activity {
    /**
     * Request code for the chooser opened by showOptionsDialog; onActivityResult treats every code
     * other than REQUEST_IMAGE as an upload answer.
     */
    public static final int REQUEST_UPLOAD = 1;
    /**
     * A result under this code is loaded as an address in the current view and answers no upload
     * callback.
     */
    public static final int REQUEST_IMAGE = 100;

    public Activity activity;
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread whichever thread posts
     * it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Handler delayedHandler;
    public EditText urlEditText;
    /**
     * Set once in onCreate to the engine's visible view; loadUrl, reload and refreshMenu compare
     * it by identity with x5WebView to choose their target.
     */
    public ViewGroup currentView;
    public SwipeWebView x5WebView;
    public GestureWebView sysWebViewWrapper;
    public View closeButton;
    public View reloadButton;
    public ProgressBar progressBar;
    public PopupWindow menuPopup;
    /**
     * Read by refreshMenu: true shows the popup below popup_anchor, false dismisses it.
     */
    public boolean isMenuVisible;
    /**
     * Upload callbacks waiting for a picked file, one slot per engine and callback type;
     * onActivityResult answers each non-null one and sets it back to null.
     */
    public android.webkit.ValueCallback<Uri[]> webkitUriArrayCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> uriArrayCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri> uriCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_browser);
        urlEditText = findViewById(R.id.url_field);
        x5WebView = findViewById(R.id.x5_web_view);
        sysWebViewWrapper = findViewById(R.id.sys_web_view);
        closeButton = findViewById(R.id.close_button);
        reloadButton = findViewById(R.id.reload_button);
        progressBar = findViewById(R.id.progress_bar);
        // Message 0 comes a while after a shell page finished: the progress bar is put away.
        delayedHandler = new Handler(Looper.getMainLooper(), (Message msg) -> {
            if (msg.what == 0) {
                progressBar.setVisibility(View.GONE);
            }
            // Returning true marks every message as handled, including codes other than 0, so the
            // Handler's own handleMessage is never reached.
            return true;
        });
        urlEditText.setOnKeyListener(new SearchKeyListener(this));
        urlEditText.setOnFocusChangeListener(new FocusChangeHandler(this, 1));
        closeButton.setOnClickListener(new ToolbarClickListener(this, 0));
        findViewById(R.id.menu_button).setOnClickListener(new ToolbarClickListener(this, 1));
        findViewById(R.id.image_button).setOnClickListener(new ToolbarClickListener(this, 2));
        reloadButton.setOnClickListener(v -> reload());
        View menuView = getLayoutInflater().inflate(R.layout.menu_popup, null);
        menuView.findViewById(R.id.copy_item).setOnClickListener(new ActionClickListener(this, urlEditText));
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Any action other than ACTION_VIEW counts as a shell start, including a null action,
        // because equals is called on the constant.
        boolean shell = !Intent.ACTION_VIEW.equals(getIntent().getAction());
        if (AppConfig.x5Engine) {
            // Only the chosen engine's view stays visible, and this class's loadUrl and reload
            // reach only that view through currentView.
            sysWebViewWrapper.setVisibility(View.GONE);
            currentView = x5WebView;
            new WebViewConfigurator(this, x5WebView, progressBar, this);
            if (shell) {
                x5WebView.setWebViewClient(new BrowserViewClient(0, this));
            }
        } else {
            x5WebView.setVisibility(View.GONE);
            currentView = sysWebViewWrapper;
            new WebViewManager(this, sysWebViewWrapper, progressBar, this);
            if (shell) {
                sysWebViewWrapper.setWebViewClient(new BrowserWebClient(0, this));
            }
        }
        // An ACTION_VIEW start, such as one from launchBrowserApp, carries the address as data; a
        // start without data opens AppConfig.startUrl.
        Uri data = getIntent().getData();
        loadUrl(data != null ? data.toString() : AppConfig.startUrl);
    }

    public void loadUrl(String url) {
        if (currentView == x5WebView) {
            x5WebView.loadUrl(url);
        } else {
            sysWebViewWrapper.loadUrl(url);
        }
    }

    public void reload() {
        if (currentView == x5WebView) {
            x5WebView.reload();
        } else {
            sysWebViewWrapper.reload();
        }
    }

    // Shows the page's address or title in the URL field.
    public void updateTitle(String text) {
        urlEditText.setText(text);
    }

    // A finished page leaves the toolbar controls usable.
    public void updateNavButtons() {
        closeButton.setEnabled(true);
        reloadButton.setEnabled(true);
    }

    /**
     * Call after changing isMenuVisible; each showing rebuilds the download listener so that it
     * holds the view's address at that moment.
     */
    public void refreshMenu() {
        if (isMenuVisible) {
            // The download listener keeps the address it was built with: the current one each time.
            String url = currentView == x5WebView ? x5WebView.getUrl() : sysWebViewWrapper.getUrl();
            menuPopup.getContentView().findViewById(R.id.download_item).setOnClickListener(new ActionClickListener(this, url, 2));
            menuPopup.showAsDropDown(findViewById(R.id.popup_anchor));
        } else {
            menuPopup.dismiss();
        }
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns true at once on API 29 (Build.VERSION_CODES.Q) and later, or when the permission is
     * already held. Otherwise it requests the permission with request code 0 and returns false, so
     * the caller has to try again after the user answers.
     */
    public boolean checkStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PermissionHelper.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionHelper.requestPermissions(this, new String[]{permission});
        return false;
    }

    // True when the address is not a web address and was handed to another app.
    public boolean handleUrl(Activity activity, String url) {
        if (isWebScheme(this, url.toLowerCase())) {
            return false;
        }
        openExternalIntent(activity, url);
        return true;
    }

    /**
     * A case-sensitive prefix test; handleUrl lower-cases the address before calling it.
     */
    public static boolean isWebScheme(BrowserActivity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Starts this activity explicitly with ACTION_VIEW and the address as data, so onCreate treats
     * the start as non-shell and loads that address.
     */
    public static void launchBrowserApp(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, BrowserActivity.class));
    }

    /**
     * The system picks the app. When no app matches, the toast shows the no_app string formatted
     * with the address, and the exception goes no further.
     */
    public static void openExternalIntent(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_app, url), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers any openable file of any MIME type through a chooser; the answer comes back to
     * onActivityResult under REQUEST_UPLOAD.
     */
    public void showOptionsDialog() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_file)), REQUEST_UPLOAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, gives null; it is still passed on, so a waiting
        // page is told the pick ended.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (requestCode == REQUEST_IMAGE) {
            if (uri != null) {
                loadUrl(uri.toString());
            }
            return;
        }
        // The array-style callbacks get a one-element array or null; the single-Uri callback gets
        // the Uri itself.
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        if (webkitUriArrayCallback != null) {
            webkitUriArrayCallback.onReceiveValue(uris);
            // Cleared after its one answer, so a later result cannot reach the same callback a
            // second time.
            webkitUriArrayCallback = null;
        }
        if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue(uris);
            uriArrayCallback = null;
        }
        if (uriCallback != null) {
            uriCallback.onReceiveValue(uri);
            uriCallback = null;
        }
    }
}
