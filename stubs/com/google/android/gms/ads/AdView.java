// Stand-in for the Google Mobile Ads SDK's banner view: an empty View that the layouts can hold.
// No ad network is reached and nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the request and loads nothing: there is no ad network behind this stand-in.
     */
    public void loadAd(AdRequest request) {
    }
}
