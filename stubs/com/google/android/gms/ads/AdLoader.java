/*
 * Unlike the SDK's network loader, loads here answer on the main looper with a made-up ad
 * headlined "Ad of" plus the unit id.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Stand-in for the Mobile Ads SDK's native ad loader: each load serves a new ad. */
public class AdLoader {

  private final String adUnitId;
  private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;
  private final AdListener adListener;

  private AdLoader(Builder builder) {
    adUnitId = builder.adUnitId;
    onLoaded = builder.onLoaded;
    adListener = builder.adListener;
  }

  public void loadAd(AdRequest request) {
    request.send(adUnitId, () -> {
      onLoaded.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Ad of " + adUnitId));
      adListener.onAdLoaded();
    }, adListener::onAdFailedToLoad);
  }

  public static class Builder {
    private final String adUnitId;
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;
    private AdListener adListener = new AdListener() {};

    public Builder(Context context, String adUnitId) { this.adUnitId = adUnitId; }

    public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
      onLoaded = listener;
      return this;
    }

    public Builder withAdListener(AdListener listener) {
      adListener = listener;
      return this;
    }

    public AdLoader build() { return new AdLoader(this); }
  }
}
