package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's ad callbacks. */
public abstract class AdListener {
  public void onAdClosed() {}
  public void onAdFailedToLoad(int errorCode) {}
  public void onAdLeftApplication() {}
  public void onAdOpened() {}
  public void onAdLoaded() {}
}
