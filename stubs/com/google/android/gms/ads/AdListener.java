// Stand-in for the Google Mobile Ads SDK's ad listener. No ad network is reached, so no ad ever
// loads and onAdLoaded is never called by the stand-in.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
