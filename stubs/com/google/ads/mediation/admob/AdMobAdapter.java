package com.google.ads.mediation.admob;

/** Stand-in for Google's AdMob mediation adapter: the key of AdMob's network extras. */
public class AdMobAdapter {
}
