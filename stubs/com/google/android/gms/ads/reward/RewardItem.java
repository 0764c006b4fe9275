package com.google.android.gms.ads.reward;

/** Stand-in for the Mobile Ads SDK's reward of a rewarded ad. */
public interface RewardItem {
  String getType();
  int getAmount();
}
