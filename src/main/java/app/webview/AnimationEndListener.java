/*
 * Runs when a progress animation ends and takes the bar from the holder: kind 0 casts the holder
 * to WebViewManager, and any other kind to WebViewConfigurator.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the progress bar when its animation ends at 100. */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object holder;

    public AnimationEndListener(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar = kind == 0 ? ((WebViewManager) holder).progressBar : ((WebViewConfigurator) holder).progressBar;
        // An animation that ends short of 100, say at 60, leaves the bar visible for the next
        // animation to move.
        if (bar.getProgress() == 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
