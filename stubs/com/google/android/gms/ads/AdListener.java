// Stand-in for Google Mobile Ads: banner events; the stand-in only ever reports onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
