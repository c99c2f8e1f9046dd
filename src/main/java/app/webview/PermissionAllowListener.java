/*
 * Grants geolocation to the origin stored at construction when the prompt's allow button is
 * pressed.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** The geolocation prompt's allow button. */
public final class PermissionAllowListener implements DialogInterface.OnClickListener {
    public final WebChromeHandler2 handler;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public PermissionAllowListener(WebChromeHandler2 handler, GeolocationPermissionsCallback callback, String origin) {
        this.handler = handler;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The third argument, false, asks the engine not to keep the grant, so the same origin is
        // asked again next time.
        callback.invoke(origin, true, false);
    }
}
