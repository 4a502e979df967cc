// Stand-in for the Google Mobile Ads SDK, an ad service that is not served: it loads no ads.
package com.google.android.gms.ads;

public class AdSize {
    /** A banner. */
    public static final AdSize a = new AdSize(50);
    /** A banner as wide as the screen. */
    public static final AdSize g = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
