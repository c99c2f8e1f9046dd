/*
 * Collects a dialog's title, message and two buttons in public fields; show() then builds an
 * AlertDialog on the stored context from whatever the fields hold at that moment.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Reads each field once, at call time, so set them all first; a change made later does not
     * reach a dialog already shown.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
