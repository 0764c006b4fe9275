/*
 * Each RewardedVideoAd callback becomes a ralnevo event under ralnevo_Admob.SDK_KEY, with the
 * placement name under "ad". The failure event also carries the error code, and the reward event
 * carries the reward's type as currency and its amount. The listener holds its owning
 * ralnevo_Admob and the placement id so that a close can request the next ad for the same name and
 * unit.
 */
package org.ralnevo.lib.admob;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
* Listener for a rewarded ad; forwards its callbacks as ralnevo events and loads the next ad once
* one closes, since cacheAd does not reload rewarded ads.
*/

class ralnevo_Admob_Rewarded_AdListener implements RewardedVideoAdListener {
  String adName;

  static String adLoadedEvent = "rewardedVideoDidReceiveAd";
  static String adFailedEvent = "rewardedVideoDidFailToReceiveAdWithError";
  static String adClosedEvent = "rewardedVideoDidDismissScreen";

  static String adOpenedEvent = "rewardedVideoWillPresentScreen";
  static String adStartedEvent = "rewardedVideoDidStartPlaying";
  static String adCompletedEvent = "rewardedVideoDidCompletePlaying";
  static String adRewardEvent = "rewardedVideoDidReward";
  static String adLeftAppEvent = "rewardedVideoWillLeaveApplication";
  private String placementId;
  private ralnevo_Admob owner;
  private RewardedVideoAd videoAd;

  public ralnevo_Admob_Rewarded_AdListener(String name, String placementId, ralnevo_Admob admob, RewardedVideoAd videoAd) {
    adName = name;
    this.placementId = placementId;
    owner = admob;
    this.videoAd = videoAd;
  }

  private void raiseEvent(String eventName) {
    raiseEvent(eventName, new JSONObject());
  }

  /**
   * "ad" is put after the caller's own fields, and org.json keeps insertion order, so a reward
   * prints as {"currency":"coins","amount":1,"ad":"video"}.
   */
  private void raiseEvent(String eventName, JSONObject output) {
    try {
      output.put("ad", adName);
      ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, output);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onRewardedVideoAdLoaded() {
    raiseEvent(adLoadedEvent);
  }

  /**
   * The failure event carries the SDK error code.
   */
  @Override
  public void onRewardedVideoAdFailedToLoad(int errorCode) {
    try {
      raiseEvent(adFailedEvent, new JSONObject().put("error", errorCode));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onRewardedVideoAdOpened() {
    raiseEvent(adOpenedEvent);
  }

  @Override
  public void onRewardedVideoStarted() {
    raiseEvent(adStartedEvent);
  }

  @Override
  public void onRewardedVideoCompleted() {
    raiseEvent(adCompletedEvent);
  }

  @Override
  public void onRewarded(RewardItem reward) {
    try {
      // The puts are chained, so a JSONException from any one of them drops the whole event.
      raiseEvent(adRewardEvent, new JSONObject().put("currency", reward.getType()).put("amount", reward.getAmount()));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onRewardedVideoAdClosed() {
    // The close event is raised before the reload starts, so the host sees
    // rewardedVideoDidDismissScreen ahead of the next rewardedVideoDidReceiveAd.
    raiseEvent(adClosedEvent);
    // The reload reuses the same adName and placementId, so this listener's placement never
    // changes unit.
    owner.loadRewardedAd(adName, placementId);
  }

  @Override
  public void onRewardedVideoAdLeftApplication() {
    raiseEvent(adLeftAppEvent);
  }
}
