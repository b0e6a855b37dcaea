// Stand-in for the Facebook Audience Network SDK, an ad service that can't be had here: the
// callbacks that the app implements.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
