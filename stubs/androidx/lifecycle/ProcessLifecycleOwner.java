/*
 * Stand-in for androidx.lifecycle, which no reachable registry serves. It counts the started
 * activities of the running application and tells each observer that the app came to the
 * foreground when that count goes from 0 to 1; a screen recreated for a configuration change
 * does not count as a return.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner, Application.ActivityLifecycleCallbacks {
    private static ProcessLifecycleOwner owner;

    private final Application application;
    private final Lifecycle lifecycle = new Lifecycle();
    private int startedActivities;
    private boolean changingConfigurations;

    private ProcessLifecycleOwner(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static ProcessLifecycleOwner get() {
        Application application = ActivityThread.currentApplication();
        // Remade per application, unlike the real process-wide single owner.
        if (owner == null || owner.application != application) {
            owner = new ProcessLifecycleOwner(application);
        }
        return owner;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Here isChangingConfigurations filters recreation; the real owner delays stop instead.
        if (startedActivities++ == 0 && !changingConfigurations) {
            for (DefaultLifecycleObserver observer : lifecycle.observers) {
                observer.onStart(this);
            }
        }
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        changingConfigurations = activity.isChangingConfigurations();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
