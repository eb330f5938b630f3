/* Stand-in for the ad service, which is not served here: only what Main calls. */
package com.google.android.gms.ads;

/**
 * Holds only a message here; the real AdError also carries a code and a domain.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
