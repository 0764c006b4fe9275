/*
 * Each event goes out under ralnevo_Admob.SDK_KEY as a JSON object with the placement name under
 * "ad" and exactly one more field: the error code for a failed load, otherwise ad_source.
 * onAdLoaded also marks the owning banner container ready and records the mediation adapter class
 * name, which the later opened, left-app and closed events repeat.
 */
package org.ralnevo.lib.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
* Listener for a banner ad; forwards its callbacks as ralnevo events.
*/

class ralnevo_Admob_Banner_AdListener extends AdListener {
  String adName;

  static String adLoadedEvent = "adViewDidReceiveAd";
  static String adFailedEvent = "adViewDidFailToReceiveAdWithError";
  static String adClosedEvent = "adViewDidDismissScreen";

  static String adOpenedEvent = "adViewWillPresentScreen";
  static String adLeftAppEvent = "adViewWillLeaveApplication";
  private ralnevo_Banner_Ad_Container container;
  private AdView adView;

  // mediation adapter class name of the loaded ad
  private String adSource = "";

  public ralnevo_Admob_Banner_AdListener(String name, ralnevo_Banner_Ad_Container container, AdView adView) {
    super();
    adName = name;
    this.container = container;
    this.adView = adView;
  }

  /**
   * A JSONException is only printed, so an object that fails to build sends no event at all.
   */
  private void raiseEvent(String eventName, String key, Object value) {
    JSONObject output = new JSONObject();
    try {
      output.put("ad", adName);
      output.put(key, value);
      ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, output);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onAdClosed() {
    super.onAdClosed();
    raiseEvent(adClosedEvent, "ad_source", adSource);
  }

  /**
   * The failure event carries the SDK error code and no ad_source.
   */
  @Override
  public void onAdFailedToLoad(int errorCode) {
    super.onAdFailedToLoad(errorCode);
    raiseEvent(adFailedEvent, "error", errorCode);
  }

  @Override
  public void onAdLeftApplication() {
    super.onAdLeftApplication();
    raiseEvent(adLeftAppEvent, "ad_source", adSource);
  }

  @Override
  public void onAdOpened() {
    super.onAdOpened();
    raiseEvent(adOpenedEvent, "ad_source", adSource);
  }

  @Override
  public void onAdLoaded() {
    super.onAdLoaded();
    // Set before the event is raised, so a host that checks readiness while handling
    // adViewDidReceiveAd already sees true.
    container.ready = true;
    // Until the first successful load adSource keeps its initial value, so an event raised earlier
    // carries that value as ad_source.
    adSource = adView.getMediationAdapterClassName();
    raiseEvent(adLoadedEvent, "ad_source", adSource);
  }
}
