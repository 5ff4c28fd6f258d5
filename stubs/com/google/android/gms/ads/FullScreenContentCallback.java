/*
 * Stand-in for the ad service's full-screen callback: the ad service is not rebuilt here.
 */
package com.google.android.gms.ads;

/**
 * No onAdClicked or onAdImpression here, unlike the real class.
 */
public abstract class FullScreenContentCallback {
    /** The ad was closed. */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    /** The ad is showing. */
    public void onAdShowedFullScreenContent() {
    }
}
