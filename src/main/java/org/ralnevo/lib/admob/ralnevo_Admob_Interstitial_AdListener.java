/*
 * Turns the AdListener callbacks of one interstitial into ralnevo events under the admob SDK key.
 * Each event carries the ad name, the log name that showAd sets just before showing, and the
 * mediation adapter class name captured when the ad loads. A failed load sends the error code in
 * place of that class name.
 */
package org.ralnevo.lib.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
* Listener for an interstitial ad; forwards its callbacks as ralnevo events.
*/

class ralnevo_Admob_Interstitial_AdListener extends AdListener {
  /**
   * Name of the placement showing this ad; showAd overwrites it before each show, since one ad can
   * be reached under several names.
   */
  String adName;

  static String adLoadedEvent = "interstitialDidReceiveAd";
  static String adFailedEvent = "interstitialDidFailToReceiveAdWithError";
  static String adClosedEvent = "interstitialDidDismissScreen";

  static String adOpenedEvent = "interstitialWillPresentScreen";
  static String adLeftAppEvent = "interstitialWillLeaveApplication";
  private InterstitialAd interstitialAd;

  // mediation adapter class name of the loaded ad
  private String adSource = "";
  String logName = "";

  public ralnevo_Admob_Interstitial_AdListener(String name, InterstitialAd interstitialAd) {
    super();
    adName = name;
    this.interstitialAd = interstitialAd;
  }

  /**
   * Shared by every event except the load failure, which builds its own payload without ad_source.
   */
  private void raiseEvent(String eventName ) {
    JSONObject output = new JSONObject();
    try {
      output.put("ad", adName);
      output.put("ad_source", adSource);
      output.put("log_name", logName);
      ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, output);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onAdClosed() {
    super.onAdClosed();

    raiseEvent(adClosedEvent);
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    super.onAdFailedToLoad(errorCode);

    JSONObject output = new JSONObject();
    try {
      output.put("ad", adName);
      output.put("log_name", logName);
      output.put("error", errorCode);
      ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, adFailedEvent, output);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onAdLeftApplication() {
    super.onAdLeftApplication();
    raiseEvent(adLeftAppEvent);
  }

  @Override
  public void onAdOpened() {
    super.onAdOpened();
    raiseEvent(adOpenedEvent);
  }

  @Override
  public void onAdLoaded() {
    super.onAdLoaded();

    // Captured before the event is raised, so the loaded event and every later one report the
    // adapter that served this ad.
    adSource = interstitialAd.getMediationAdapterClassName();

    raiseEvent(adLoadedEvent);
  }
}
