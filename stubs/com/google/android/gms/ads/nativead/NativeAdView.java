// Stand-in for Google Mobile Ads (its v20+ API is not served on Maven Central): no ad ever loads.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** A real view that holds the asset views it is given and the ad it is bound to. */
public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) { headlineView = view; }
    public View getHeadlineView() { return headlineView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getBodyView() { return bodyView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getCallToActionView() { return callToActionView; }
    public void setIconView(View view) { iconView = view; }
    public void setNativeAd(NativeAd ad) { nativeAd = ad; }
    public NativeAd getNativeAd() { return nativeAd; }
}
