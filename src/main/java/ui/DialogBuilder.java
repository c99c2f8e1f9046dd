/*
 * Turns the values in a DialogParams into an AlertDialog with a title, a message and one positive
 * button, and attaches listener to it as the dismiss listener.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;

import listener.ButtonHandler;

/** Builds an alert dialog from its params; the listener hears of its dismissal. */
public final class DialogBuilder {
    public final DialogParams params;
    public ButtonHandler listener;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public void setListener(ButtonHandler listener) {
        this.listener = listener;
    }

    /**
     * Reads params only here, so values set afterwards reach no dialog already made.
     */
    public AlertDialog create() {
        DialogParams p = params;
        return new AlertDialog.Builder(p.context)
                .setTitle(p.title)
                .setMessage(p.message)
                .setPositiveButton(p.positiveText, p.positiveListener)
                .setOnDismissListener(listener)
                .create();
    }
}
