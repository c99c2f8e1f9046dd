/*
 * Stores a page's upload callback on the activity, in uploadCallback for the single-Uri hook and
 * in uploadCallbacks for the array hook, and then starts the picker through
 * FileChooserActivity.openFileChooser. The picked file has to reach the stored callback later.
 */
package bridge;

import android.net.Uri;

import app.browser2.FileChooserActivity;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/** FileChooserActivity's chrome client: a page's upload waits in the activity for the picker. */
public final class ChromeClientBridge extends WebChromeClient {
    public final FileChooserActivity activity;

    public ChromeClientBridge(FileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        activity.uploadCallback = callback;
        FileChooserActivity.openFileChooser(activity);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        activity.uploadCallbacks = callback;
        FileChooserActivity.openFileChooser(activity);
        // Returning true tells the engine the chooser is handled here, so the stored callback has
        // to be called once, even with null, before another upload can start.
        return true;
    }
}
