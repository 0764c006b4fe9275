package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Stand-in for the Mobile Ads SDK's native ad view, which holds the ad and its headline view. */
public class UnifiedNativeAdView extends FrameLayout {

  private View headlineView;
  private UnifiedNativeAd nativeAd;

  public UnifiedNativeAdView(Context context) { super(context); }

  public void setHeadlineView(View view) { headlineView = view; }
  public View getHeadlineView() { return headlineView; }
  public void setNativeAd(UnifiedNativeAd ad) { nativeAd = ad; }
  public void destroy() { nativeAd = null; }
}
