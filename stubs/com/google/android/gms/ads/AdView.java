/*
 * setAdSize here ignores its size, which the SDK's banner view uses.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;

/** Stand-in for the Mobile Ads SDK's banner view; a destroyed view loads nothing. */
public class AdView extends FrameLayout {

  private String adUnitId;
  private AdListener adListener;
  private boolean destroyed;

  public AdView(Context context) { super(context); }

  public void setAdSize(AdSize adSize) {}
  public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
  public void setAdListener(AdListener adListener) { this.adListener = adListener; }
  public String getMediationAdapterClassName() { return AdMobAdapter.class.getName(); }

  public void loadAd(AdRequest request) {
    if (destroyed) {
      return;
    }
    request.send(adUnitId, adListener::onAdLoaded, adListener::onAdFailedToLoad);
  }

  public void destroy() {
    destroyed = true;
    removeAllViews();
  }
}
