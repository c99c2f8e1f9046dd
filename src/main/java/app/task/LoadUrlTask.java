package app.task;

import app.browser2.BrowserActivity;
import pages.PageClient;
import ui.CallbackWrapper;

/** Posted when handleUrl left a web address: loads it in the owner's current view (10: CallbackWrapper, 11: PageClient). */
public final class LoadUrlTask implements Runnable {
    public final int kind;
    public final DeferredTask task;

    public LoadUrlTask(int kind, DeferredTask task) {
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
