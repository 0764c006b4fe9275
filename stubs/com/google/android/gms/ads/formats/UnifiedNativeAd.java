package com.google.android.gms.ads.formats;

import com.google.ads.mediation.admob.AdMobAdapter;

/** Stand-in for the Mobile Ads SDK's native ad: a headline. */
public class UnifiedNativeAd {

  public interface OnUnifiedNativeAdLoadedListener {
    void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
  }

  private final String headline;

  public UnifiedNativeAd(String headline) { this.headline = headline; }

  public String getHeadline() { return headline; }
  public String getMediationAdapterClassName() { return AdMobAdapter.class.getName(); }
}
