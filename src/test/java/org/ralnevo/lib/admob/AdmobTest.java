/*
 * Exercises ralnevo_Admob through callCommand under Robolectric with stub ad classes, recording
 * each raised event as "sdk event json". Every test starts from init with CONFIG: six placements,
 * where inter and level share one interstitial unit and bad has an id the stub service rejects, so
 * its loads fail with error 1. call asserts that the command answered true and then idles the main
 * looper, so queued ad callbacks have run before any assertion.
 */
package org.ralnevo.lib.admob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.ralnevo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {

  /**
   * Unquoted keys and values depend on org.json's lenient parser.
   */
  private static final String CONFIG = "{config:{appid:'ca-app-pub-9~1',placements:{"
      + "top:{type:banner,id:'ca-app-pub-9/1'},inter:{type:interstitial,id:'ca-app-pub-9/2'},"
      + "level:{type:interstitial,id:'ca-app-pub-9/2'},bad:{type:interstitial,id:'ad-2'},"
      + "feed:{type:native,id:'ca-app-pub-9/3'},video:{type:rewarded,id:'ca-app-pub-9/4'}}}}";

  /**
   * Filled by the listener installed in setUp; entries look like "admob adViewDidReceiveAd {...}".
   */
  private final List<String> events = new ArrayList<>();
  private Activity activity;
  private ralnevo_Admob admob;

  @Before
  public void setUp() throws Exception {
    // These are static flags, so they outlive a single test within one JVM. Resetting them by
    // reflection keeps a later test from inheriting the child-directed setting or a set
    // expirationCheckStarted flag.
    for (String name : new String[] {"expirationCheckStarted", "childDirected"}) {
      Field field = ralnevo_Admob.class.getDeclaredField(name);
      field.setAccessible(true);
      field.setBoolean(null, false);
    }
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    ralnevo.setActivity(activity);
    ralnevo.setEventListener((sdk, event, json) -> events.add(sdk + " " + event + " " + json));
    admob = new ralnevo_Admob();
    admob.init(activity);
    call("init", CONFIG);
  }

  /**
   * Every command sent through here must answer true; a check that expects false calls
   * admob.callCommand directly.
   */
  private JSONObject call(String command, String params) throws JSONException {
    JSONObject result = new JSONObject();
    assertTrue(admob.callCommand(command, new JSONObject(params), result));
    idle();
    return result;
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private boolean ready(String name) throws JSONException {
    return call("isReady", "{name:" + name + "}").getBoolean("is_ready");
  }

  private String lastEvent() {
    return events.get(events.size() - 1);
  }

  /**
   * Counts successful native loads for any placement across all events recorded so far.
   */
  private long nativeLoads() {
    return events.stream().filter(e -> e.contains("nativeAdDidReceiveAd")).count();
  }

  private AdRequest interstitialRequest() throws JSONException {
    call("cacheAd", "{name:inter}");
    // peek gives the wrapper shared by inter and level, as initConfiguresEachPlacementKind checks;
    // its last request shows exactly what the plug-in sent.
    return admob.interstitialAds.peek().interstitialAd.getLastRequest();
  }

  @Test
  public void initConfiguresEachPlacementKind() throws Exception {
    ralnevo_Banner_Ad_Container banner = admob.bannerAds.get("top");
    assertSame(banner, ralnevo.getNativeView(banner.nativeViewId));
    assertNotNull(((View) banner.adView.getParent()).getParent());
    // Two wrappers rather than three, because level reuses inter's unit and bad has a unit of its
    // own.
    assertEquals(2, admob.interstitialAds.size());
    assertTrue(admob.interstitialAds.peek().hasName("level"));
    assertNotNull(ralnevo_Admob.nativeAds.get("feed").adView.getParent());
    // The rewarded placement loads during init, without any cacheAd call.
    assertTrue(ready("video"));
    assertTrue(events.contains("admob rewardedVideoDidReceiveAd {\"ad\":\"video\"}"));

    call("init", "{config:{appid:x}}");
    // A bad config is reported in the cocos2d-x log, yet the command still answers true, since
    // call asserts that.
    assertTrue(ShadowLog.getLogsForTag("cocos2d-x").get(0).msg.contains("Configuration error"));
  }

  @Test
  public void testDevicesReachLaterRequests() throws Exception {
    call("setTestDevices", "{devices:[d1,d2]}");
    assertTrue(interstitialRequest().getTestDevices().containsAll(List.of("d1", "d2")));
    // With no devices array the command answers false.
    assertFalse(admob.callCommand("setTestDevices", new JSONObject(), new JSONObject()));
  }

  @Test
  public void cacheAdLoadsEachKind() throws Exception {
    call("cacheAd", "{name:top}");
    assertTrue(lastEvent().startsWith("admob adViewDidReceiveAd {\"ad\":\"top\",\"ad_source\":\"com.google"));
    assertTrue(ready("top"));
    call("cacheAd", "{name:level}");
    // The loaded event names inter although level was cached, because the shared listener was
    // built with the first placement's name.
    assertEquals("admob interstitialDidReceiveAd {\"ad\":\"inter\",\"ad_source\":\"" + AdMobAdapter.class.getName()
        + "\",\"log_name\":\"\"}", lastEvent());
    assertFalse(ready("feed"));
    call("cacheAd", "{name:feed}");
    // A second cacheAd on an already loaded native placement loads again rather than being
    // ignored.
    call("cacheAd", "{name:feed}");
    assertEquals(2, nativeLoads());
    assertTrue(ready("feed"));
  }

  @Test
  public void showAdShowsEachKindUnderItsNames() throws Exception {
    call("showAd", "{name:top}");
    assertEquals(View.VISIBLE, admob.bannerAds.get("top").adView.getVisibility());
    call("cacheAd", "{name:inter}");
    // Showing through level puts level and its log_name into the dismiss event. The show also
    // consumes the loaded ad, so inter is no longer ready afterwards.
    call("showAd", "{name:level,log_name:'Level 2'}");
    assertEquals("admob interstitialDidDismissScreen {\"ad\":\"level\",\"ad_source\":\"" + AdMobAdapter.class.getName()
        + "\",\"log_name\":\"Level 2\"}", lastEvent());
    assertFalse(ready("inter"));
    call("cacheAd", "{name:inter}");
    call("showAd", "{name:inter,log_name:''}");
    // An empty log_name falls back to the placement name.
    assertTrue(lastEvent().endsWith("\"log_name\":\"inter\"}"));

    events.clear();
    call("showAd", "{name:video}");
    // Clearing events first means these checks see only the show: a reward, the dismiss and, last
    // of all, the reload's receive event.
    assertTrue(events.contains("admob rewardedVideoDidReward {\"currency\":\"coins\",\"amount\":1,\"ad\":\"video\"}"));
    assertTrue(events.indexOf("admob rewardedVideoDidDismissScreen {\"ad\":\"video\"}") >= 0);
    assertEquals("admob rewardedVideoDidReceiveAd {\"ad\":\"video\"}", lastEvent());
  }

  @Test
  public void hideAdHidesBannerAndNative() throws Exception {
    call("showAd", "{name:top}");
    call("hideAd", "{name:top}");
    assertEquals(View.GONE, admob.bannerAds.get("top").adView.getVisibility());
    call("cacheAd", "{name:feed}");
    call("createNativeAd", "{placement_id:feed}");
    call("hideAd", "{name:feed}");
    assertEquals(View.GONE, ralnevo_Admob.nativeAds.get("feed").adView.getVisibility());
  }

  @Test
  public void isReadyIsFalseUntilLoadedAndForUnknownNames() throws Exception {
    // A banner is not ready before a load, even though its view has existed since init.
    assertFalse(ready("top"));
    assertFalse(ready("inter"));
    call("cacheAd", "{name:inter}");
    // Readiness belongs to the unit, so caching inter makes level ready as well.
    assertTrue(ready("level"));
    assertFalse(ready("nothing"));
  }

  @Test
  public void bannerSizeIsTheSmartBannerInPixels() throws Exception {
    JSONObject size = call("bannerSize", "{name:top}");
    assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size.getInt("width"));
    // The expected 50 dp assumes the default Robolectric screen is between 400 and 720 dp tall,
    // which is the stub AdSize's middle band.
    assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), size.getInt("height"));
    size = call("bannerSize", "{name:nothing}");
    assertEquals(0, size.getInt("width") + size.getInt("height"));
  }

  @Test
  public void soundSettingsReachMobileAds() throws Exception {
    call("setAppVolume", "{volume:0.25}");
    call("setAppMuted", "{muted:true}");
    // The stub MobileAds keeps these settings in statics, which is what makes them readable here.
    assertEquals(0.25f, MobileAds.getAppVolume(), 0);
    assertTrue(MobileAds.isAppMuted());
  }

  @Test
  public void getVersionAnswers() throws Exception {
    assertEquals("11.0.2", call("getVersion", "{}").getString("version"));
  }

  @Test
  public void createNativeAdBindsTheLoadedAd() throws Exception {
    // The answer is -1 both before the feed ad has loaded and for a placement that is not native.
    assertEquals(-1, call("createNativeAd", "{placement_id:feed}").getInt("id"));
    assertEquals(-1, call("createNativeAd", "{placement_id:top}").getInt("id"));
    call("cacheAd", "{name:feed}");
    int id = call("createNativeAd", "{placement_id:feed}").getInt("id");
    ralnevo_Native_Ad_Container container = ralnevo_Admob.nativeAds.get("feed");
    assertSame(container, ralnevo.getNativeView(id));
    assertEquals(View.VISIBLE, container.adView.getVisibility());
    // The stub loader headlines each ad "Ad of" followed by its unit id, so this text proves the
    // loaded ad was bound to the view.
    assertEquals("Ad of ca-app-pub-9/3", ((TextView) container.adView.getHeadlineView()).getText().toString());
  }

  @Test
  public void runTestSuiteLaunchesTheAppsSuite() throws Exception {
    List<String> launched = new ArrayList<>();
    ralnevo_Admob.testSuite = (launchActivity, appId) -> launched.add(appId);
    call("runTestSuite", "{}");
    // The suite receives the app id taken from the config.
    assertEquals(List.of("ca-app-pub-9~1"), launched);
  }

  @Test
  public void trackingOffAndChildDirectedTagRequests() throws Exception {
    assertNull(interstitialRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    assertFalse(interstitialRequest().isChildDirected());
    call("enableTracking", "{enable:false}");
    call("setChildTreatment", "{val:true}");
    AdRequest request = interstitialRequest();
    // Turning tracking off adds npa = "1" to the AdMob network extras.
    assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    assertTrue(request.isChildDirected());
  }

  @Test
  public void getBannerAdShowsTheBannerOrReportsTheUnknownName() throws Exception {
    ralnevo_Banner_Ad_Container banner = admob.bannerAds.get("top");
    assertEquals(banner.nativeViewId, call("getBannerAd", "{name:top}").getInt("id"));
    assertEquals(View.VISIBLE, banner.adView.getVisibility());
    assertEquals(-1, call("getBannerAd", "{name:bottom}").getInt("id"));
    // An unknown banner name is reported through Crashlytics, together with the known banners, the
    // interstitial names per unit and the init log.
    String report = FirebaseCrashlytics.getInstance().getLastException().getMessage();
    assertTrue(report, report.startsWith("Banner bottom not found.\nBanners: top\nInterstitals: inter, level, bad\n"));
    assertTrue(report, report.contains("START OF INIT MSG:\ninit started\n"));
  }

  @Test
  public void failuresAndLeavingTheAppReachTheHost() throws Exception {
    call("cacheAd", "{name:bad}");
    // Unlike the banner's, the interstitial failure event includes log_name.
    assertEquals("admob interstitialDidFailToReceiveAdWithError {\"ad\":\"bad\",\"log_name\":\"\",\"error\":1}", lastEvent());
    // Replacing the unit id with a string that is not in AdMob's form makes the stub service fail
    // the next banner load.
    admob.bannerAds.get("top").adView.setAdUnitId("top");
    call("cacheAd", "{name:top}");
    assertEquals("admob adViewDidFailToReceiveAdWithError {\"ad\":\"top\",\"error\":1}", lastEvent());
    assertFalse(ready("top"));
    // The stub interstitial never leaves the app by itself, so the callback is invoked directly.
    admob.interstitialAds.peek().listener.onAdLeftApplication();
    assertTrue(lastEvent().startsWith("admob interstitialWillLeaveApplication {\"ad\":\"inter\""));
  }

  @Test
  public void expiryPassReloadsNativeAdsOlderThanAnHour() throws Exception {
    call("cacheAd", "{name:feed}");
    // Through 3609 s the ad is not reloaded; the next one-second step crosses the expiry pass that
    // finds it more than an hour old.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3609));
    assertEquals(1, nativeLoads());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(2, nativeLoads());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
    // A manual cacheAd 100 s after the expiry reload resets loadedAt. After a further 3510 s the
    // ad's age is still under an hour, so no expiry reload happens and the count stays at 3.
    call("cacheAd", "{name:feed}");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3510));
    assertEquals(3, nativeLoads());
  }

  @Test
  public void hostPlacesBannerAndNativeViews() throws Exception {
    call("cacheAd", "{name:feed}");
    IRalnevoNativeViewListener nativeView = ralnevo.getNativeView(call("createNativeAd", "{placement_id:feed}").getInt("id"));
    nativeView.setFrame(10, 20, 300, 250);
    assertEquals(300f, nativeView.getWidth(), 0);
    assertEquals(250f, nativeView.getHeight(), 0);
    nativeView.setVisible(false);
    assertEquals(View.GONE, ralnevo_Admob.nativeAds.get("feed").adView.getVisibility());

    ralnevo_Banner_Ad_Container banner = admob.bannerAds.get("top");
    IRalnevoNativeViewListener bannerView = ralnevo.getNativeView(banner.nativeViewId);
    // A zero frame size does not shrink the banner: its width stays the full screen width, while y
    // still becomes the top margin.
    bannerView.setFrame(5, 7, 0, 0);
    assertEquals(7, ((android.widget.FrameLayout.LayoutParams) banner.adView.getLayoutParams()).topMargin);
    assertEquals(activity.getResources().getDisplayMetrics().widthPixels, bannerView.getWidth(), 0);
  }

  @Test
  public void lifeCycleNamesThePluginAndDestroysBanners() throws Exception {
    assertEquals("admob", admob.getName());
    // After onDestroy the banner view is destroyed, so a cacheAd on it raises no event at all.
    admob.onDestroy();
    events.clear();
    call("cacheAd", "{name:top}");
    assertTrue(events.isEmpty());
  }
}
