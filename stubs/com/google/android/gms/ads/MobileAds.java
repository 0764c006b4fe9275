package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Stand-in for the Mobile Ads SDK's entry point; it keeps the settings it is given. */
public class MobileAds {

  private static float appVolume = 1f;
  private static boolean appMuted;

  public static void initialize(Context context, String applicationId) {}
  public static RewardedVideoAd getRewardedVideoAdInstance(Context context) { return new RewardedVideoAd(); }
  public static void setAppVolume(float volume) { appVolume = volume; }
  public static void setAppMuted(boolean muted) { appMuted = muted; }

  public static float getAppVolume() { return appVolume; }
  public static boolean isAppMuted() { return appMuted; }
}
