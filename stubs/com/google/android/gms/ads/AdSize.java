package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (that SDK is not served on Maven): a banner
 * size in dp; a width of -1 spans the full width.
 */
public final class AdSize {
    /**
     * SMART_BANNER has a fixed 50 dp height in this stub, unlike the SDK, where its height adapts
     * to the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
