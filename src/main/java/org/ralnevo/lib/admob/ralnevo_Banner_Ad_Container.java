/*
 * Builds and places one smart-banner AdView for a banner placement, and lets ralnevo drive it as a
 * native view through the listener interface. The constructor creates the view, adds it inside a
 * new frame layout over the activity content, binds it to obtain nativeViewId and records the
 * smart banner pixel size. Loading goes through the owner's request builder, so the owner's
 * tracking, child-directed and test-device settings apply.
 */
package org.ralnevo.lib.admob;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.Size;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Banner_Ad_Container implements IRalnevoNativeViewListener {

  int nativeViewId = -1;
  private String adUnitId;
  private String placementName;
  /**
   * Read by the isReady command; starts false.
   */
  public boolean ready = false;
  AdView adView;
  Size size;

  ralnevo_Admob owner;


  ralnevo_Banner_Ad_Container(String placementId, String name, ralnevo_Admob admob) {


    adUnitId = placementId;
    placementName = name;

    owner = admob;

    adView = new AdView(ralnevo.getActivity());
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdUnitId(adUnitId);
    adView.setBackgroundColor(Color.BLACK);
    adView.setBackgroundColor(Color.TRANSPARENT);
    adView.setAdListener(new ralnevo_Admob_Banner_AdListener(placementName, this, adView));
    FrameLayout frameLayout = new FrameLayout(ralnevo.getActivity());

    FrameLayout.LayoutParams adParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    frameLayout.addView(adView, adParams);
    // Each banner adds its own frame layout to the activity, so the view is placed on screen
    // during construction and shown or hidden afterwards by setVisible.
    ralnevo.getActivity().addContentView(frameLayout, adParams);

    nativeViewId = ralnevo.bindNativeView(adView, placementName, this);

    if(adView!=null) {
      int height = AdSize.SMART_BANNER.getHeightInPixels(ralnevo.getActivity());
      int width = AdSize.SMART_BANNER.getWidthInPixels(ralnevo.getActivity());

      size = new Size(height, width);
    }
  }

  @Override
  public final float getWidth() { return size.getWidth(); }
  @Override
  public final float getHeight() { return size.getHeight(); }

  /**
   * Returns true as soon as the request is issued; whether it loads comes back through the ad
   * listener set in the constructor.
   */
  protected final boolean loadAd() {

    adView.loadAd(owner.createAdRequestBuilder().build());

    return true;
  }

  @Override
  public final void setVisible(boolean show) {
    if (adView != null) {
      if(show) {
        adView.setEnabled(true);
        adView.setVisibility(View.VISIBLE);
      }
      else {
        adView.setEnabled(false);
        adView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public final void refresh() {

  }

  @Override
  public final void setAlpha(float alpha) {

  }

  @Override
  public final void setFrame(float x, float y, float width, float height) {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    // Positions the view by margins from the top-left of its frame; the float coordinates are
    // truncated, so an x of 10.7 becomes 10, and the width and height arguments are not used.
    params.leftMargin = (int) x;
    params.topMargin = (int) y;
    params.gravity = Gravity.TOP | Gravity.LEFT;

    adView.setLayoutParams(params);
  }
}
