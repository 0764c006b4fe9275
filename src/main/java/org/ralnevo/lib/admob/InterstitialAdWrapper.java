/*
 * Pairs one InterstitialAd and its listener with every placement name mapped to the same ad unit,
 * so a lookup by any of those names reaches one shared ad object. toString lists the names,
 * comma-separated, in the order they were added.
 */
package org.ralnevo.lib.admob;

import com.google.android.gms.ads.InterstitialAd;

import org.ralnevo.lib.core.ralnevo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One interstitial ad unit with its listener; the placement names that share the unit share it.
 */
class InterstitialAdWrapper {

  final String adUnitId;
  final InterstitialAd interstitialAd;
  final ralnevo_Admob_Interstitial_AdListener listener;
  /**
   * Duplicates are not filtered: addName appends whatever it is given, and hasName only checks
   * membership.
   */
  private final CopyOnWriteArrayList<String> names = new CopyOnWriteArrayList<>();

  InterstitialAdWrapper(String adUnitId, String name) {
    this.adUnitId = adUnitId;
    names.add(name);

    interstitialAd = new InterstitialAd(ralnevo.getActivity());
    interstitialAd.setAdUnitId(adUnitId);
    listener = new ralnevo_Admob_Interstitial_AdListener(name, interstitialAd);
    interstitialAd.setAdListener(listener);
  }

  void addName(String name) {
    names.add(name);
  }

  boolean hasName(String name) {
    return names.contains(name);
  }

  @Override
  public String toString() {
    return String.join(", ", names);
  }
}
