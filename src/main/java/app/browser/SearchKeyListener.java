/*
 * Submits the address typed into the host activity's URL field when Enter is pressed.
 */
package app.browser;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.browser2.BrowserActivity;

public final class SearchKeyListener implements View.OnKeyListener {

    public final BrowserActivity host;

    public SearchKeyListener(BrowserActivity host) {
        this.host = host;
    }


    public static String emptyString() {
        return "dneh6slwtm6m2nad5j";
    }

    public static void placeholder(String s1, String s2) {

    }

    /**
     * Decodes Base64, keeps the piece between the first and second separator, and turns escaped
     * quotes and newlines into real ones while dropping escaped carriage returns; any failure
     * returns info unchanged.
     */
    public static String decodeText(String info) {

        try {
            return new String(Base64.decode(info, Base64.DEFAULT)).split("da\u0109")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception ex) {
            return info;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only the key-down Enter event loads, so one press loads once; returning false leaves the
        // key for other handlers.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
            host.loadUrl(host.urlEditText.getText().toString());

        return false;
    }
}
