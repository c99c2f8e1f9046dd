package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

/** The activity thread's stop methods, found by reflection; null where this platform lacks one. */
public final class ActivityRestarter {
    public static Method stopMethodThreeArgs = find(IBinder.class, boolean.class, String.class);
    public static Method stopMethodTwoArgs = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
