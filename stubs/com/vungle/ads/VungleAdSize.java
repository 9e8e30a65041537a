// Stand-in: Vungle (Liftoff Monetize) SDK v7 banner size.
package com.vungle.ads;

public class VungleAdSize {
    public static final VungleAdSize BANNER = new VungleAdSize(320, 50);

    private final int width;
    private final int height;

    public VungleAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static VungleAdSize getValidAdSizeFromSize(int width, int height, String placementId) {
        return new VungleAdSize(width, height);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
