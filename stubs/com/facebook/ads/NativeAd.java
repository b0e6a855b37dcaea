// Stand-in for the Facebook Audience Network SDK, an ad service that can't be had here: loading
// succeeds at once with plain text of its own, and fetches nothing.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    public static class Image {
    }

    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onAdLoaded synchronously without any request, where the SDK loads over the network and
     * reports back later, or through onError.
     */
    public void loadAd() {
        listener.onAdLoaded(this);
    }

    /**
     * Fixed text, where the SDK returns the fetched ad's title.
     */
    public String getAdTitle() {
        return "Sample ad";
    }

    public String getAdSocialContext() {
        return "Stand-in ad network";
    }

    public String getAdBody() {
        return "An ad for " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image();
    }

    /** Nothing is downloaded: the icon is a plain grey square. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(Color.GRAY));
    }

    /** A click on any of the clickable views reports onAdClicked; registering logs an impression. */
    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
        }
        listener.onLoggingImpression(this);
    }
}
