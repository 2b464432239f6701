/*
 * Stand-in for the ads SDK's NativeExpressAdView, which no registry serves: a plain stand-in, an
 * empty view that shows no ad and, having no children, takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("NativeExpressAdView", "Ads are not served here; no ad is shown.");
    }
}
