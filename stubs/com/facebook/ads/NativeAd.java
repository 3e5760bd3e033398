// Stand-in for Facebook Audience Network's NativeAd: a load answers "no fill", so no content is ever held.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    // Filled only by a successful load, which never happens here.
    private String adTitle;
    private String adSocialContext;
    private String adBody;
    private String adCallToAction;
    private Image adIcon;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.postNoFill(listener, this);
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdSocialContext() {
        return adSocialContext;
    }

    public String getAdBody() {
        return adBody;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    /** No image is fetched here; the view keeps what it shows. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** Nothing is loaded, so there is nothing to make clickable. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static class Image {
        public final String url;
        public final int width;
        public final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }
}
