/*
 * Bridges named commands with JSON parameters to Google Mobile Ads. callCommand handles each
 * command, and most of them post their work to the activity's UI thread, where banner,
 * interstitial, native and rewarded placements are looked up by the names given at init. The
 * "init" command must come first, because initialize fills the four placement collections that
 * every other command searches. Requests for every ad type are built by createAdRequestBuilder, so
 * tracking, child-directed and test-device changes apply only to requests built afterwards. The
 * native and rewarded maps are static and shared, and a repeating handler task reloads native ads
 * older than an hour.
 */
package org.ralnevo.lib.admob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.CallWithResult;
import org.ralnevo.lib.core.UIWithResultDeadlock;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_Admob implements ralnevo_plugin {

    /**
     * Period of the native expiration pass: 3600*1000 + 10*1000 = 3,610,000 ms, one hour and ten
     * seconds, just over the one-hour age after which a native ad counts as expired.
     */
    private static final long expirationCheckPeriodMillis = 3600*1000+10*1000;
    String appId;

    /**
     * Running text of what initialize registered; it is appended to the Crashlytics report raised
     * when getBannerAd gets an unknown name.
     */
    private String initLog = "";

    /**
     * Pixel size of a smart banner, -1 until the bannerSize command first measures it; once set it
     * is shared by every banner placement.
     */
    int bannerHeight = -1;
    int bannerWidth = -1;

    /**
     * Banner containers are keyed by placement name, while interstitials are a queue of wrappers
     * because one wrapper can carry several names that share an ad unit id.
     */
    ConcurrentHashMap<String, ralnevo_Banner_Ad_Container> bannerAds = new ConcurrentHashMap<String, ralnevo_Banner_Ad_Container>();
    ConcurrentLinkedQueue<InterstitialAdWrapper> interstitialAds = new ConcurrentLinkedQueue<InterstitialAdWrapper>();
    /**
     * Static so the static bindNativeAdView can reach them; each constructor call replaces both
     * maps with empty ones.
     */
    static ConcurrentHashMap<String, ralnevo_Native_Ad_Container> nativeAds;
    static ConcurrentHashMap<String, RewardedVideoAd> rewardedAds;
    /**
     * Filled by setTestDevices and added to every request builder.
     */
    private LinkedList<String> testDeviceIds = new LinkedList<>();
    Handler handler;

    public static IAdmobTestSuite testSuite;

    public static final String TAG = "admob";
    public static String SDK_KEY = "admob";

    List<IAdmobAdapter> adapters = new ArrayList<>();


    private boolean trackingEnabled = true; // when false we dont want to collect user data
    /**
     * Static so the expiration pass is scheduled only once even if initialize runs again;
     * onDestroy clears it.
     */
    private static boolean expirationCheckStarted = false;
    /**
     * Set by the setChildTreatment command; being static, it applies to requests built by any
     * instance.
     */
    private static boolean childDirected = false;

    public ralnevo_Admob() {
        nativeAds = new ConcurrentHashMap<>();
        rewardedAds = new ConcurrentHashMap<>();
    }

    // callback from main thread
    private boolean initialize(JSONObject config) {

        initLog += "init started\n";

        try {
            // A missing "placements" object, or a missing type, id or appid field, throws
            // JSONException, which is caught below; placements handled before the failure stay
            // registered.
            JSONObject placements = config.getJSONObject("placements");

            Iterator<String> keysIt = placements.keys();

            while(keysIt.hasNext()) {
                String key = keysIt.next();
                JSONObject placement = placements.getJSONObject(key);

                String type = placement.getString("type");
                String placementId = placement.getString("id");

                // Runs once per placement, so with an empty placements object appId is never read
                // and MobileAds is not initialized.
                appId = config.getString("appid");
                initLog += "Admob init appid " + appId +"\n";

                MobileAds.initialize(ralnevo.getActivity(), appId);

                if(type.equals("banner")) {
                    bannerAds.put(key, new ralnevo_Banner_Ad_Container(placementId, key, this));
                    initLog += "banner added " + key + "\n";
                } else if(type.equals("interstitial")) {

                    // Placements with the same ad unit id share one wrapper: keys "a" and "b" both
                    // with id X end up as one wrapper holding both names.
                    boolean found =  false;

                    for(InterstitialAdWrapper wrapper : interstitialAds) {

                        if(wrapper.adUnitId.equals(placementId)) {
                            wrapper.addName(key);
                            found = true;
                        }
                    }

                    if(!found)
                        interstitialAds.add(new InterstitialAdWrapper(placementId, key));

                    initLog += "interstitial added " + key + "\n";

                } else if(type.equals("native")) {
                    ralnevo_Native_Ad_Container ad = new ralnevo_Native_Ad_Container(placementId, key);
                    ad.owner = this;

                    nativeAds.put(key, ad);

                    if(!expirationCheckStarted) {
                        expirationCheckStarted = true;
                        try {
                            // The Handler is bound to the thread running initialize, the UI thread
                            // when reached through the init command, and the task reposts itself
                            // after each pass.
                            handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    for(Map.Entry<String, ralnevo_Native_Ad_Container> entry: nativeAds.entrySet()) {
                                        ralnevo_Native_Ad_Container ad = entry.getValue();
                                        // A loadedAt of 0 marks an ad that never loaded, which is
                                        // skipped; an ad loaded 3,700,000 ms ago exceeds 3,600,000
                                        // and is reloaded.
                                        if(ad.loadedAt != 0 && System.currentTimeMillis()-ad.loadedAt > 3600000L) { // expired
                                            ad.loadAd();
                                        }
                                    }
                                    handler.postDelayed(this, expirationCheckPeriodMillis);
                                }
                            }, expirationCheckPeriodMillis);
                        } catch (Exception e) {
                            Log.w(TAG, "Exception in startAdsExpirationCheck: " + e.getMessage());
                        }
                    }
                } else if(type.equals("rewarded")) {
                    // Each rewarded placement gets its own listener and starts loading right away,
                    // without waiting for a cacheAd command.
                    RewardedVideoAd videoAd = MobileAds.getRewardedVideoAdInstance(ralnevo.getActivity());
                    videoAd.setRewardedVideoAdListener(new ralnevo_Admob_Rewarded_AdListener(key, placementId, this, videoAd));
                    rewardedAds.put(key, videoAd);

                    loadRewardedAd(key, placementId);

                    initLog += "rewarded added " + key + "\n";
                }
            }

            // True only when every placement parsed; the init command ignores this value.
            return true;
        }catch (JSONException e) {

            initLog += "[ralnevo_Admob] Configuration error. Error: " + e.toString() + "\n";
            Log.d("cocos2d-x", "[ralnevo_Admob] Configuration error. Error: " + e.toString());
            return false;
        }
    }

    /**
     * Binds the native container's view under its name and stores the returned id on the
     * container; -1 means no native placement has that name.
     */
    public static int bindNativeAdView(String adName) {

        ralnevo_Native_Ad_Container container = nativeAds.get(adName);
        if(container==null) {
            return -1;
        }

        container.nativeViewId = ralnevo.bindNativeView(container.adView, adName, container);

        return container.nativeViewId;
    }

    /**
     * Replaces the whole list, and push puts each id at the front, so the stored order is the
     * reverse of the array. On a parse error the list keeps the ids read before the bad entry, and
     * false is returned.
     */
    private synchronized boolean setTestDevices(JSONArray devices) {
        testDeviceIds.clear();

        try {
            for (int i = 0; i < devices.length(); i++) {
                String device = devices.getString(i);
                testDeviceIds.push(device);
            }

            return true;
        } catch (JSONException e) {
            Log.e("cocos2d-x", "[ralnevo_admob] Error parsing test devices list. Error: " + e.getMessage());
        }
        return false;
    }

    @Override
    public void init(Activity activity) {

    }

    /**
     * Builds the request used by every load in this class and by the banner container. It shares
     * its lock with setTestDevices, so the device list cannot change while it is being copied.
     */
    protected final synchronized AdRequest.Builder createAdRequestBuilder() {
        AdRequest.Builder requestBuilder;

        if(trackingEnabled) {
            requestBuilder = new AdRequest.Builder();
        } else { // non-personalized ads mode
            // With tracking off, the "npa" = "1" extra on the AdMob adapter requests
            // non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            Log.d("cocos2d-x", "ralnevo_admob] build request - enable Tracking: false");
            requestBuilder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        if(childDirected) {
            Log.d("checking", "checking 123");
            requestBuilder.tagForChildDirectedTreatment(true);
        }
        for(IAdmobAdapter adapter : adapters) {

        }

        ArrayList <String> devices = new ArrayList<>(testDeviceIds);
        for(String device: devices) {
            requestBuilder.addTestDevice(device);
        }

        return requestBuilder;
    }

    /**
     * Posts the work to the UI thread and returns true at once, so the result says nothing about
     * whether an ad appeared. Lookup order is banner, then a loaded interstitial carrying the
     * name, then a loaded rewarded ad; native ads are not shown here.
     */
    private boolean showAd(final String name, final String logName) {
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerAds.containsKey(name)) {
                    ralnevo_Banner_Ad_Container container = bannerAds.get(name);
                    container.setVisible(true);
                } else {
                    for (final InterstitialAdWrapper iad : interstitialAds) {
                        if (iad.hasName(name)) {
                            if (iad.interstitialAd.isLoaded()) {
                                // An empty log name falls back to the ad name, so events carry the
                                // ad name when no log name was given.
                                if (!logName.isEmpty()) {
                                    iad.listener.logName = logName;
                                } else {
                                    iad.listener.logName = name;
                                }
                                iad.listener.adName = name;

                                iad.interstitialAd.show();
                                // Stops at the first loaded match; an interstitial that is not yet
                                // loaded lets the search go on to rewarded ads.
                                return;
                            }
                        }
                    }
                    if (rewardedAds.containsKey(name)) {
                        RewardedVideoAd rewardedVideoAd = rewardedAds.get(name);
                        if (rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.show();
                        }
                    }
                }
            }
        });
        return true;
    }

    @Override
    public String getName() {
        return SDK_KEY;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean callCommand(String command, JSONObject params, JSONObject result) {


        // Unknown commands fall through with ok still true and nothing done; any JSONException
        // from reading params or writing result sets ok to false.
        boolean ok = true;
        try {
        if(command.equals("init")) {

            final JSONObject config = params.getJSONObject("config");

            // initialize runs later on the UI thread, so "init" returns true before any placement
            // exists and whether or not the config parses.
            ralnevo.getActivity().runOnUiThread(new Runnable() {

                public void run() {

                    initialize(config);
                }
            });

        } else if(command.equals("setTestDevices")) {
            JSONArray devices = params.getJSONArray("devices");
            ok = setTestDevices(devices);
        } else if(command.equals("cacheAd")) {
            final String name = params.getString("name");
            // Loads the first placement kind holding the name, checking banner, then interstitial,
            // then native; a rewarded name matches no branch here.
            ralnevo.getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    if(bannerAds.containsKey(name)) {
                        bannerAds.get(name).loadAd();
                        return;
                    }

                    for(InterstitialAdWrapper iad : interstitialAds) {
                        if(iad.hasName(name)) {
                            iad.interstitialAd.loadAd(createAdRequestBuilder().build());
                            return;
                        }
                    }

                    if(nativeAds.containsKey(name)) {
                        // A native ad that never loaded is requested through its ad loader
                        // directly, while a loaded one goes through the container's own reload.
                        if(!nativeAds.get(name).loaded) {
                            nativeAds.get(name).adLoader.loadAd(createAdRequestBuilder().build());
                        } else {
                            nativeAds.get(name).loadAd();
                        }
                    }
                }
            });
        } else if(command.equals("showAd")) {
            final String name = params.getString("name");
            if(params.has("log_name")) {
                ok = showAd(name, params.getString("log_name"));
            }  else {
                ok = showAd(name, "");
            }
        } else if(command.equals("hideAd")) {
            final String name = params.getString("name");
            ralnevo.getActivity().runOnUiThread(new Runnable() {

                public void run() {

                    if(bannerAds.containsKey(name)) {
                        ralnevo_Banner_Ad_Container container = bannerAds.get(name);
                        container.setVisible(false);
                    } else if(nativeAds.containsKey(name)) {
                        nativeAds.get(name).setVisible(false);
                    }
                }
            });
        } else if(command.equals("isReady")) {
            final String name = params.getString("name");
            // Lookup order is interstitial, native, banner, rewarded; a null result from
            // UIWithResultDeadlock is reported as false.
            UIWithResultDeadlock<Boolean> uiWithResultDeadlock = new UIWithResultDeadlock<>(new CallWithResult() {
                @Override
                public Object call() {
                    for(InterstitialAdWrapper iad : interstitialAds) {
                        if(iad.hasName(name)) {
                            return iad.interstitialAd.isLoaded();
                        }
                    }
                    if(nativeAds.containsKey(name)) {
                        return nativeAds.get(name).loaded;
                    }
                    if(bannerAds.containsKey(name)) {
                        return bannerAds.get(name).ready;
                    }
                    if(rewardedAds.containsKey(name)) {
                        return rewardedAds.get(name).isLoaded();
                    }
                    return false;
                }
            });

            Boolean readyResult =  uiWithResultDeadlock.getResult();
            result.put("is_ready",readyResult==null?false:readyResult);
        } else if(command.equals("bannerSize")) {
            final String name = params.getString("name");
            int width = 0;
            // Width and height are measured once from the smart banner size and cached in the
            // shared fields; a name that is not a banner gives 0 for both and leaves the cache
            // unchanged.
            if(bannerAds.containsKey(name) && bannerWidth > 0) {
                width = bannerWidth;
            } else {
                UIWithResultDeadlock<Integer> uiWithResultDeadlock = new UIWithResultDeadlock<>(new CallWithResult() {
                    @Override
                    public Object call() {
                        if(bannerAds.containsKey(name)) {
                            bannerWidth = AdSize.SMART_BANNER.getWidthInPixels(ralnevo.getActivity());
                            return bannerWidth;
                        }
                        return 0;
                    }
                });

                Integer widthResult =  uiWithResultDeadlock.getResult();
                width = widthResult==null?0:widthResult;
            }
            int height = 0;
            if(bannerAds.containsKey(name) && bannerHeight > 0) {
                height = bannerHeight;
            } else {

                UIWithResultDeadlock<Integer> uiWithResultDeadlock = new UIWithResultDeadlock<>(new CallWithResult() {
                    @Override
                    public Object call() {
                        if (bannerAds.containsKey(name)) {
                            bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(ralnevo.getActivity());
                            return bannerHeight;
                        }

                        return 0;
                    }

                });
                Integer heightResult =  uiWithResultDeadlock.getResult();
                height = heightResult==null?0:heightResult;
            }

            result.put("width", width);
            result.put("height", height);
        } else if(command.equals("setAppVolume")) {
          MobileAds.setAppVolume((float) params.getDouble("volume"));
        } else if(command.equals("setAppMuted")) {
          MobileAds.setAppMuted(params.getBoolean("muted"));
        } else if(command.equals("getVersion")) {
          result.put("version", "11.0.2");
        } else if(command.equals("createNativeAd")) {
          final String placementName = params.getString("placement_id");

            // The view is bound and shown only when the native ad has loaded; the returned id, or
            // -1, goes into result as "id".
            UIWithResultDeadlock<Integer> uiWithResultDeadlock = new UIWithResultDeadlock<>(new CallWithResult() {
                @Override
                public Object call() {
                    if (nativeAds.containsKey(placementName) && nativeAds.get(placementName).loaded) {
                        int id = ralnevo_Admob.bindNativeAdView(placementName);
                        nativeAds.get(placementName).setVisible(true);
                        return id;
                    }
                    else {
                        Log.w(TAG, "ad not loaded cant bind layout if ad not yet loaded");
                        // -1 tells the caller the placement is not native or its ad is not loaded
                        // yet, and no view was bound.
                        return -1;
                    }
                }
            });

            Integer idResult = uiWithResultDeadlock.getResult();
            int id = -1;
            if(idResult!=null)
                id = idResult;

            result.put("id", id);
        } else if(command.equals("runTestSuite")) {
            // If no test suite has been set on the static field, the command does nothing and
            // still returns true.
            if (testSuite != null) {
                ralnevo.getActivity().runOnUiThread(new Runnable() {
              public void run() {
                  testSuite.launch(ralnevo.getActivity(), appId);
                  }
                });
              }
        } else if(command.equals("enableTracking")) {
            // Only requests built after this call are affected; ads already loaded keep their
            // personalization.
            trackingEnabled = params.getBoolean("enable");
            for(IAdmobAdapter adapter : adapters) {

            }
        } else if(command.equals("getBannerAd")) {
            // returns the native view id of the banner and shows it
          final String placementName = params.getString("name");

          int id = -1;
          if(bannerAds.containsKey(placementName)) {
              // The id is the one bound in the banner constructor; showing is posted to the UI
              // thread after the id has been read.
              id = bannerAds.get(placementName).nativeViewId;

              ralnevo.getActivity().runOnUiThread(new Runnable() {
                  public void run() {
                      bannerAds.get(placementName).setVisible(true);
                  }
              });
          } else {
            // An unknown banner name returns -1 and records a non-fatal Crashlytics report listing
            // the banner names, the string forms of the interstitial wrappers and the init log.
            String banners = TextUtils.join(", ", ((AbstractMap<String, ralnevo_Banner_Ad_Container>) bannerAds).keySet());
            String interstitials = TextUtils.join(", ", interstitialAds);

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Banner " + placementName + " not found.\n" +
                  "Banners: " + banners+"\n"+
                  "Interstitals: "+interstitials+"\n"+
                  "START OF INIT MSG:\n" + initLog));
          }


            result.put("id", id);
        } else if(command.equals("setChildTreatment")) {
            // Stored in the static flag read by createAdRequestBuilder, so it takes effect from
            // the next request.
            childDirected = params.getBoolean("val");
            Log.d("checking", "checking called with " + childDirected);
        }

       }  catch (JSONException e) {
           e.printStackTrace();
           ok = false;
       }

        return ok;
    }


    @Override
    public void onStart() {
        for(IAdmobAdapter adapter : adapters) {

        }
    }

    @Override
    public void onStop() {
        for(IAdmobAdapter adapter : adapters) {

        }
    }

    @Override
    public void onResume() {
        for(IAdmobAdapter adapter : adapters) {

        }
    }

    @Override
    public void onPause() {
        for(IAdmobAdapter adapter : adapters) {

        }
    }

    @Override
    public boolean onBackPressed() {
        for(IAdmobAdapter adapter : adapters) {

        }

        return false;
    }

    @Override
    public void onDestroy() {

        // Banner views, native and rewarded ads are destroyed, and the native expiration pass
        // stops, so that a later initialize starts it again.
        for(ralnevo_Banner_Ad_Container container : bannerAds.values()) {
            if (container.adView != null) {
                container.adView.destroy();
            }
        }
        for(ralnevo_Native_Ad_Container container : nativeAds.values()) {
            container.adView.destroy();
        }
        for(RewardedVideoAd rewardedVideoAd : rewardedAds.values()) {
            rewardedVideoAd.destroy(ralnevo.getActivity());
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // The flag is cleared only when a handler exists, which happens once a native
            // placement has scheduled the pass.
            expirationCheckStarted = false;
        }

        for(IAdmobAdapter adapter : adapters) {

        }
    }

    /**
     * Does nothing for a name missing from rewardedAds; the placement id goes with the load call
     * because the rewarded instance is not given a unit id anywhere else.
     */
    protected final void loadRewardedAd(String name, String placementId) {
        if(rewardedAds.containsKey(name)) {
            RewardedVideoAd rewardedVideoAd = rewardedAds.get(name);
            rewardedVideoAd.loadAd(placementId, createAdRequestBuilder().build());
        }
    }
}
