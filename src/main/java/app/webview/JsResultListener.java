/*
 * Answers a page's JavaScript dialog when one of its buttons is pressed. The kind chosen at
 * construction fixes confirm or cancel, and the held result is driven through the system WebView's
 * JsResult or, failing that type test, through the X5 SDK's JsResult.
 */
package app.webview;

import android.content.DialogInterface;

/** A JS dialog's button: kinds 1 and 3 confirm, 0 and 2 cancel; for either engine's JsResult. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Object result;
    public final int kind;

    public JsResultListener(Object result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any kind other than 1 or 3, including unexpected values such as 7, cancels.
        boolean confirm = kind == 1 || kind == 3;
        if (result instanceof android.webkit.JsResult) {
            android.webkit.JsResult jsResult = (android.webkit.JsResult) result;
            if (confirm) jsResult.confirm(); else jsResult.cancel();
        } else {
            com.tencent.smtt.export.external.interfaces.JsResult jsResult = (com.tencent.smtt.export.external.interfaces.JsResult) result;
            if (confirm) jsResult.confirm(); else jsResult.cancel();
        }
    }
}
