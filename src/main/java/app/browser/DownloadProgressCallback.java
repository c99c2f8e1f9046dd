/*
 * Reports how a download ended on the UI thread. The click listener's payload is cast to the
 * BrowserActivity, and a DeferredTask is posted on that activity: kind 12 with the job's file when
 * the download completes, or kind 13 with the error's toString() when it fails.
 */
package app.browser;

import app.browser2.BrowserActivity;
import app.task.ActionClickListener;
import app.task.DeferredTask;
import download.DownloadJob;
import download.DownloadListener;

/** Tells the user how the download button's job ended. */
public final class DownloadProgressCallback implements DownloadListener {
    public final ActionClickListener source;

    public DownloadProgressCallback(ActionClickListener source) {
        this.source = source;
    }

    @Override
    public void onCompleted(DownloadJob job) {
        // The payload must be a BrowserActivity; any other object makes this cast throw
        // ClassCastException.
        BrowserActivity activity = (BrowserActivity) source.payload;
        activity.runOnUiThread(new DeferredTask(activity, job.file, 12));
    }

    @Override
    public void onError(DownloadJob job, Exception error) {
        BrowserActivity activity = (BrowserActivity) source.payload;
        activity.runOnUiThread(new DeferredTask(activity, error.toString(), 13));
    }
}
