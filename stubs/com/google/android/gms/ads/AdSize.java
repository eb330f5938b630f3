/* Stand-in for the ad service, which is not served here: only what Main calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's size in dp. */
public class AdSize {
    final int width;
    /**
     * Height is always 50 dp and the context is ignored in this stub; the real adaptive size
     * derives its height from the width and the device.
     */
    final int height = 50;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
