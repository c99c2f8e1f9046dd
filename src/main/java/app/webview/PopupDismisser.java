package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Dismisses the popup on the UI thread a short while after it was shown. */
public final class PopupDismisser extends Thread {
    public static final long DELAY_MS = 2000;
    public final PopupWindow popup;

    public PopupDismisser(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MS);
        } catch (InterruptedException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
