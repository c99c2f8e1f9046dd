package task;

import android.view.MotionEvent;
import android.view.View;

/** On a touch the page takes the focus when it has none; the event goes on. */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final View view;

    public TouchListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
