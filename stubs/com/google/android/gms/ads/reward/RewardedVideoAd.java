package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the Mobile Ads SDK's rewarded ad: shown, it opens, plays to the end, rewards one
 * coin and closes at once.
 */
public class RewardedVideoAd {

  private RewardedVideoAdListener listener;
  private boolean loaded;

  public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }
  public boolean isLoaded() { return loaded; }

  public void loadAd(String adUnitId, AdRequest request) {
    loaded = false;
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
}
