package kr.pelvara.common;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Makes the banner ad view visible when an ad finishes loading.
 */
public final class BannerAdListener extends AdListener {

    /**
     * Used only to find R.id.adView when an ad loads; the view is looked up each time, not cached.
     */
    final ChattingActivity activity;

    BannerAdListener(ChattingActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onAdLoaded() {
        // Calls the base listener first, then changes the view's visibility.
        super.onAdLoaded();

        // the banner is only shown once an ad has been loaded
        ((AdView) activity.findViewById(R.id.adView)).setVisibility(View.VISIBLE);
    }
}
