package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/** Stand-in for the Mobile Ads SDK's banner size: a smart banner spans the screen's width. */
public final class AdSize {

  public static final AdSize SMART_BANNER = new AdSize();

  public int getWidthInPixels(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public int getHeightInPixels(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    float screenHeightDp = metrics.heightPixels / metrics.density;
    int heightDp = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
    return Math.round(heightDp * metrics.density);
  }
}
