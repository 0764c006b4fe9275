package com.google.android.gms.ads.reward;

/** Stand-in for the Mobile Ads SDK's rewarded ad callbacks. */
public interface RewardedVideoAdListener {
  void onRewardedVideoAdLoaded();
  void onRewardedVideoAdOpened();
  void onRewardedVideoStarted();
  void onRewardedVideoAdClosed();
  void onRewarded(RewardItem reward);
  void onRewardedVideoAdLeftApplication();
  void onRewardedVideoAdFailedToLoad(int errorCode);
  void onRewardedVideoCompleted();
}
