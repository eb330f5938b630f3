/* Stand-in for the ad service, which is not served here: only what Main calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Shows a plain solid placeholder of the banner's size once an ad is loaded. */
public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The ad unit id is ignored in this stub.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Only paints a placeholder; the real view requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFF2E7D32);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        boolean loaded = getBackground() != null;
        setMeasuredDimension(loaded ? resolveSize((int) (adSize.width * density), widthSpec) : 0,
                loaded ? (int) (adSize.height * density) : 0);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
