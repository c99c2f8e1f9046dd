/*
 * Holds the context and the title, message, button text and click listener that
 * DialogBuilder.create reads into a dialog.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
