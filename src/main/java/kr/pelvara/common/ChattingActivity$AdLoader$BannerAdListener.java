package kr.pelvara.common;

import android.view.View;

import ads.AdEventListener;

import chatting.presenter.IdIds;

import com.google.android.gms.ads.AdView;

/**
 * Makes the banner ad view visible when an ad finishes loading.
 */
public final class ChattingActivity$AdLoader$BannerAdListener extends AdEventListener {

    final ChattingActivity activity;

    ChattingActivity$AdLoader$BannerAdListener(ChattingActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onAdLoaded() {
        // Calls the base listener first, then changes the view's visibility.
        super.onAdLoaded();

        // the banner is only shown once an ad has been loaded
        ((AdView) activity.findViewById(IdIds.adView)).setVisibility(View.VISIBLE);
    }
}
