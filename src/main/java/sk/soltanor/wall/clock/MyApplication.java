/*
 * Shows full-screen interstitial ads when the app returns to the foreground and when an activity
 * asks through showAdThen. onCreate hooks into the activity and process lifecycles and builds the
 * AdManager. onActivityStarted tracks the current activity, and the process onStart shows a ready
 * ad there after the first start. AdManager holds at most one loaded ad and treats it as usable
 * for four hours. After each show, failed show or missed show, it starts a new load when consent
 * allows, while the isLoading and isShowing flags stop loads or shows from overlapping.
 */
package sk.soltanor.wall.clock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

public class MyApplication extends Application implements
        Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private AdManager adManager;
    private Activity currentActivity;

    /**
     * Lets callers continue once an ad is closed, fails to appear, or is skipped.
     */
    public interface AdFinishedCallback {
        void onAdFinished();
    }

    private class AdManager {
        private final ConsentManager consentManager;
        /**
         * The single loaded ad; it is set to null once dismissed or failed, so each ad is shown at
         * most once.
         */
        private InterstitialAd interstitialAd = null;

        private boolean isLoading = false;
        private boolean isShowing = false;
        /**
         * Epoch milliseconds when the current ad finished loading; it matters only while the ad is
         * non-null.
         */
        private long loadedTime = 0;

        public AdManager() {
            this.consentManager = ConsentManager.getInstance(getApplicationContext());
        }

        /**
         * An ad counts as available only for 4 hours after it loads, because 4 × 3,600,000 ms is
         * 14,400,000 ms.
         */
        private boolean isAdAvailable() {
            long hoursToWaitBeforeShowingAgain = 4;
            return interstitialAd != null && wasLoadedWithinHours(hoursToWaitBeforeShowingAgain);
        }

        private void loadAd(final Context context) {
            // Returns without a request while one is in flight or a fresh ad is already held, so
            // at most one load runs at a time.
            if (isLoading || isAdAvailable()) {
                return;
            }
            isLoading = true;
            InterstitialAd.load(
                    context,
                    "ca-app-pub-0000000000000000/0000000000",
                    new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            isLoading = false;
                            loadedTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed load is not retried here; the next show attempt that finds
                            // no ad starts another.
                            isLoading = false;
                        }
                    });
        }

        /**
         * Same as showAdWithCallback, with a callback that does nothing, for callers that need no
         * follow-up.
         */
        private void showAdIfReady(final Activity activity) {
            final AdFinishedCallback emptyCallback = new AdFinishedCallback() {
                @Override
                public void onAdFinished() {
                    // ad popup closed or failed to open
                }
            };
            showAdWithCallback(activity, emptyCallback);
        }

        private void showAdWithCallback(final Activity activity,
                                        final AdFinishedCallback callback) {
            // The callback always runs, even with no ad or with one already on screen, so callers
            // can continue right away.
            if (isShowing) {
                callback.onAdFinished();
                return;
            }
            if (!isAdAvailable()) {
                callback.onAdFinished();
                // attempt to load interstitial ad again for the next time
                if (consentManager.canRequestAds()) {
                    // Loads into the tracked current activity rather than the one passed in.
                    loadAd(currentActivity);
                }
                return;
            }

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the ad and the flag before the callback lets the callback ask for
                    // another show without being refused by isShowing.
                    interstitialAd = null;
                    isShowing = false;
                    callback.onAdFinished();
                    // load next interstitial ad for the next time
                    if (consentManager.canRequestAds()) {
                        loadAd(activity);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    interstitialAd = null;
                    isShowing = false;
                    callback.onAdFinished();
                    // load next interstitial ad for the next time
                    if (consentManager.canRequestAds()) {
                        loadAd(activity);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            // Set before show, so a second request while the ad is up gets its callback at once
            // instead of a second show.
            isShowing = true;
            interstitialAd.show(activity);
        }

        private boolean wasLoadedWithinHours(final long hours) {
            // Example: an ad loaded 5 hours ago gives 18,000,000 ms, which is not under the 4-hour
            // limit, so it counts as stale.
            long dateDifference = (new Date()).getTime() - loadedTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < numMilliSecondsPerHour * hours);
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // A start while skipSplash is false only sets it, so no ad appears then; each later return
        // to the foreground tries to show one.
        if (AppSettings.skipSplash) {
            adManager.showAdIfReady(currentActivity);
        } else {
            AppSettings.skipSplash = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);
        // Registered for process-wide lifecycle events, which is what triggers onStart on
        // foregrounding.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        adManager = new AdManager();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Skipped while an ad is showing, so activities started then are not used for later loads
        // and shows.
        if (!adManager.isShowing) {
            currentActivity = activity;
        }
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
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Lets an activity preload an ad; it does nothing while a load runs or a fresh ad is held.
     */
    public void loadAdForActivity(final Activity activity) {
        adManager.loadAd(activity);
    }

    /**
     * The callback runs once: when the ad closes or fails to show, or immediately if no ad can be
     * shown.
     */
    public void showAdThen(final Activity activity,
                           final AdFinishedCallback callback) {
        adManager.showAdWithCallback(activity, callback);
    }
}
