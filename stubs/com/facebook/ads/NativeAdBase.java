// Stand-in: Meta Audience Network SDK native ad base; its assets are built from the placement id.
package com.facebook.ads;

public abstract class NativeAdBase extends AdBase<NativeAdListener> {
    NativeAdBase(String placementId) { super(placementId); }

    public String getAdHeadline() { return loaded ? "Title " + placementId : null; }

    public String getAdBodyText() { return loaded ? "Body " + placementId : null; }

    public String getAdCallToAction() { return loaded ? "Learn More" : null; }

    public Image getAdIcon() { return loaded ? new Image("https://ads.standin.example/" + placementId + "/icon.png") : null; }

    public Image getAdCoverImage() { return loaded ? new Image("https://ads.standin.example/" + placementId + "/cover.png") : null; }

    /**
     * Empty here; the real SDK removes the registered click handling.
     */
    public void unregisterView() {}

    public static class Image {
        private final String url;

        Image(String url) { this.url = url; }

        public String getUrl() { return url; }
    }
}
