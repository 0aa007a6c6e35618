// Stand-in for Google Mobile Ads (its v20+ API is not served on Maven Central): no ad ever loads.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Never handed out by the stand-ins, since no ad loads. */
public abstract class RewardedAd {
    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
