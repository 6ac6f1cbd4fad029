// Stand-in for Google Mobile Ads: the (empty) result of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
