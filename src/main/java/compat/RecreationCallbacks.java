/*
 * Acts only on activity destruction: when the destroyed activity is the one stored in
 * currentActivity, the field is cleared so it stops holding that activity. Callers set the field
 * themselves, and the other lifecycle callbacks do nothing.
 */
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Keeps the activity being recreated until it is destroyed. */
public final class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object currentActivity;

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so destroying another instance of the same activity class leaves
        // the field set.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
