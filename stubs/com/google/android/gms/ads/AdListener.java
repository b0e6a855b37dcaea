// Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: only the
// callbacks that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
