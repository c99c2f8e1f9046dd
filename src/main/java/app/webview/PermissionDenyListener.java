/*
 * Handles the geolocation prompt's deny button by dismissing the dialog; no geolocation callback
 * is invoked from this listener.
 */
package app.webview;

import android.content.DialogInterface;

/** The geolocation prompt's deny button: closes the dialog. */
public final class PermissionDenyListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WebChromeHandler2 handler;

    public PermissionDenyListener(int kind, WebChromeHandler2 handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
