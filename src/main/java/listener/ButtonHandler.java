package listener;

import android.content.DialogInterface;

import app.task.DeferredTask;

/** The saved-file dialog's handlers: kind 1, its button, closes it; kind 0 hears it close. */
public final class ButtonHandler implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    public final DeferredTask task;
    public final int kind;

    public ButtonHandler(DeferredTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
