/*
 * On every animation frame, copies the animated integer into the holder's progress field and onto
 * its progress bar, so the two stay equal. Kind 0 casts the holder to WebViewManager; any other
 * kind casts it to WebViewConfigurator.
 */
package app.webview;

import android.animation.ValueAnimator;

/** Moves the progress bar with the animation: kind 0 for WebViewManager, 1 for WebViewConfigurator. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object holder;

    public ProgressUpdateListener(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; a Float value
        // fails this cast.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            WebViewManager manager = (WebViewManager) holder;
            manager.progress = value;
            manager.progressBar.setProgress(value);
        } else {
            WebViewConfigurator configurator = (WebViewConfigurator) holder;
            configurator.progress = value;
            configurator.progressBar.setProgress(value);
        }
    }
}
