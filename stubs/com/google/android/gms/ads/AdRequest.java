package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntConsumer;

/**
 * Stand-in for the Mobile Ads SDK's ad request. It keeps what it was given, and the stand-in ad
 * service answers through it: an ad unit id of AdMob's form loads, any other is an invalid
 * request.
 */
public class AdRequest {

  public static final int ERROR_CODE_INVALID_REQUEST = 1;

  private final HashMap<Class<?>, Bundle> extras;
  private final Set<String> testDevices;
  private final boolean childDirected;

  private AdRequest(Builder builder) {
    extras = builder.extras;
    testDevices = builder.testDevices;
    childDirected = builder.childDirected;
  }

  public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return extras.get(adapterClass); }
  public Set<String> getTestDevices() { return testDevices; }
  public boolean isChildDirected() { return childDirected; }

  /** Answers a load for the unit on the main thread. */
  public void send(String adUnitId, Runnable loaded, IntConsumer failed) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
        loaded.run();
      } else {
        failed.accept(ERROR_CODE_INVALID_REQUEST);
      }
    });
  }

  public static class Builder {
    private final HashMap<Class<?>, Bundle> extras = new HashMap<>();
    private final Set<String> testDevices = new HashSet<>();
    private boolean childDirected;

    public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
      extras.put(adapterClass, networkExtras);
      return this;
    }

    public Builder tagForChildDirectedTreatment(boolean tag) {
      childDirected = tag;
      return this;
    }

    public Builder addTestDevice(String deviceId) {
      testDevices.add(deviceId);
      return this;
    }

    public AdRequest build() { return new AdRequest(this); }
  }
}
