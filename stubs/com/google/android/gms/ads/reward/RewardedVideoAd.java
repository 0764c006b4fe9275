package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the Mobile Ads SDK's rewarded ad: shown, it opens, plays to the end, rewards one
 * coin and closes at once. A destroyed ad loads nothing.
 */
public class RewardedVideoAd {

  private RewardedVideoAdListener listener;
  private boolean loaded;
  private boolean destroyed;

  public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }
  public boolean isLoaded() { return loaded; }

  public void loadAd(String adUnitId, AdRequest request) {
    loaded = false;
    if (destroyed) {
      return;
    }
    request.send(adUnitId, () -> { loaded = true; listener.onRewardedVideoAdLoaded(); },
        listener::onRewardedVideoAdFailedToLoad);
  }

  public void show() {
    if (!loaded) {
      return;
    }
    loaded = false;
    listener.onRewardedVideoAdOpened();
    listener.onRewardedVideoStarted();
    listener.onRewardedVideoCompleted();
    listener.onRewarded(new RewardItem() {
      public String getType() { return "coins"; }
      public int getAmount() { return 1; }
    });
    listener.onRewardedVideoAdClosed();
  }

  public void destroy(Context context) {
    destroyed = true;
    loaded = false;
  }
}
