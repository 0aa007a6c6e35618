// Stand-in for Google Mobile Ads (its v20+ API is not served on Maven Central): no ad ever loads.
package com.google.android.gms.ads;

public class AdError {
    public AdError(int code, String message, String domain) {
    }
}
