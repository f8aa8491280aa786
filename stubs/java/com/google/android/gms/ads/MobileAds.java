// Stand-in for Google Mobile Ads' MobileAds: the ad SDK is not available here, so nothing is set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
