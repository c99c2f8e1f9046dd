package androidx.activity;

import app.browser2.BrowserActivity;
import app.task.DeferredTask;
import pages.PageClient;
import ui.CallbackWrapper;

/** Posted when handleUrl left a web address: loads it in the owner's current view (10: CallbackWrapper, 11: PageClient). */
public final class e_2 implements Runnable {
    public final int kind;
    public final DeferredTask task;

    public e_2(int kind, DeferredTask task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        BrowserActivity browser = kind == 10
                ? (BrowserActivity) ((CallbackWrapper) task.arg1).owner
                : ((PageClient) task.arg1).browser;
        browser.loadUrl((String) task.arg2);
    }
}
