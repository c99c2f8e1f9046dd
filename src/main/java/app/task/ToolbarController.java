package app.task;

import android.view.View;
import android.view.Window;

/** A toolbar with its home item's title; selections go to the window callback once the menu is ready. */
public final class ToolbarController {
    public final View toolbar;
    public final CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuReady;

    public ToolbarController(View toolbar, CharSequence title) {
        this.toolbar = toolbar;
        this.title = title;
    }
}
