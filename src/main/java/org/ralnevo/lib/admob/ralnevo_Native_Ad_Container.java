/*
 * Wraps one native ad placement: an AdLoader that reports success and failure back to this object,
 * and a UnifiedNativeAdView holding a single headline TextView. loadAd builds its request through
 * owner, so owner must be set before the first load. A success sets loaded and loadedAt, fills in
 * the headline and raises nativeAdDidReceiveAd. As the host's native view, the container shows or
 * hides the ad view and places it through setFrame.
 */
package org.ralnevo.lib.admob;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.Size;
import org.ralnevo.lib.core.ralnevo;

/**
 * Built inside initialize, on the UI thread. The view is built in code, hidden, and added to the
 * activity at construction; it shows the loaded ad's headline once createNativeAd binds it.
 */
class ralnevo_Native_Ad_Container extends AdListener implements IRalnevoNativeViewListener, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

  static String adLoadedEvent = "nativeAdDidReceiveAd";
  static String adFailedEvent = "nativeAdDidFailToReceiveAdWithError";

  /**
   * -1 means no native view id has been assigned yet.
   */
  int nativeViewId = -1;
  private String adUnitId;
  private String placementName;
  boolean loaded = false;
  /** System.currentTimeMillis() at the last load; 0 before any. */
  long loadedAt = 0;
  AdLoader adLoader;
  UnifiedNativeAdView adView;
  private TextView headlineView;
  Size size = new Size(0, 0);

  ralnevo_Admob owner;

  ralnevo_Native_Ad_Container(String placementId, String name) {
    adUnitId = placementId;
    placementName = name;

    adLoader = new AdLoader.Builder(ralnevo.getActivity(), adUnitId)
            .forUnifiedNativeAd(this)
            .withAdListener(this)
            .build();

    adView = new UnifiedNativeAdView(ralnevo.getActivity());
    headlineView = new TextView(ralnevo.getActivity());
    adView.addView(headlineView);
    // Registering the TextView as the headline view binds it to the ad's headline asset; its text
    // is set only when an ad loads.
    adView.setHeadlineView(headlineView);
    adView.setVisibility(View.GONE);

    FrameLayout.LayoutParams adParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // WRAP_CONTENT sizing holds only until setFrame replaces these layout params with explicit
    // pixel sizes.
    ralnevo.getActivity().addContentView(adView, adParams);
  }

  private void raiseEvent(String eventName, String key, Object value) {
    JSONObject output = new JSONObject();
    try {
      output.put("ad", placementName);
      output.put(key, value);
      ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, output);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Loads a fresh ad with a request built from the plug-in's current settings. */
  protected final boolean loadAd() {
    // Each call starts a new load, even if an ad is already loaded; two cacheAd calls give two
    // nativeAdDidReceiveAd events in the tests. The method returns true whatever happens to the
    // load.
    adLoader.loadAd(owner.createAdRequestBuilder().build());
    return true;
  }

  @Override
  public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
    // Nothing here resets loaded, so after the first success it stays true through any later
    // failed load.
    loaded = true;
    // The expiry pass reads this timestamp; the tests show an ad older than an hour being loaded
    // again.
    loadedAt = System.currentTimeMillis();
    headlineView.setText(ad.getHeadline());
    adView.setNativeAd(ad);
    raiseEvent(adLoadedEvent, "ad_source", ad.getMediationAdapterClassName());
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    raiseEvent(adFailedEvent, "error", errorCode);
  }

  @Override
  public final float getWidth() { return size.getWidth(); }
  @Override
  public final float getHeight() { return size.getHeight(); }

  @Override
  public final void setVisible(boolean show) {
    adView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override
  public final void refresh() {

  }

  @Override
  public final void setAlpha(float alpha) {

  }

  @Override
  public final void setFrame(float x, float y, float width, float height) {
    // The casts truncate to whole pixels, so x = 10.7 gives a left margin of 10.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
    params.leftMargin = (int) x;
    params.topMargin = (int) y;
    // TOP | LEFT gravity makes both margins count from the top-left corner of the content frame.
    params.gravity = Gravity.TOP | Gravity.LEFT;

    adView.setLayoutParams(params);
    size = new Size(height, width);
  }
}
