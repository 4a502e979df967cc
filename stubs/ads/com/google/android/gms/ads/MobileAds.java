// Stand-in for the Google Mobile Ads SDK, an ad service that is not served: it loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
