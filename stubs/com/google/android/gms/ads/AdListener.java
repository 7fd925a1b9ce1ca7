package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdListener (not served by any registry here): the callbacks an AdView
 * reports to; each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
