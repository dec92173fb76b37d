package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): a picture of a native ad.
 */
public class KsImage {

    private final String imageUrl;

    KsImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return imageUrl != null && !imageUrl.isEmpty();
    }
}
