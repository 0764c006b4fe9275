/*
 * The constructor here ignores its context, which the SDK's interstitial needs to load and show
 * ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.ads.mediation.admob.AdMobAdapter;

/** Stand-in for the Mobile Ads SDK's interstitial: shown, it opens and closes at once. */
public class InterstitialAd {

  private String adUnitId;
  private AdListener adListener;
  private AdRequest lastRequest;
  private boolean loaded;

  public InterstitialAd(Context context) {}

  public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
  public void setAdListener(AdListener adListener) { this.adListener = adListener; }
  public AdRequest getLastRequest() { return lastRequest; }
  public boolean isLoaded() { return loaded; }
  public String getMediationAdapterClassName() { return AdMobAdapter.class.getName(); }

  public void loadAd(AdRequest request) {
    lastRequest = request;
    loaded = false;
    request.send(adUnitId, () -> { loaded = true; adListener.onAdLoaded(); }, adListener::onAdFailedToLoad);
  }

  public void show() {
    if (!loaded) {
      return;
    }
    loaded = false;
    adListener.onAdOpened();
    adListener.onAdClosed();
  }
}
