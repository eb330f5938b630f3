/* Stand-in for the ad service, which is not served here: only what Main calls. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /**
     * Keeps only a message; the real LoadAdError also carries a code, a domain and response info.
     */
    public LoadAdError(String message) {
        super(message);
    }
}
