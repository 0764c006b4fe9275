package com.google.firebase.crashlytics;

import android.util.Log;

/** Stand-in for Firebase Crashlytics: logs each non-fatal report and keeps the last one. */
public class FirebaseCrashlytics {

  private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
  private Throwable lastException;

  public static FirebaseCrashlytics getInstance() { return instance; }

  public void recordException(Throwable throwable) {
    Log.w("FirebaseCrashlytics", "non-fatal: " + throwable.getMessage());
    lastException = throwable;
  }

  public Throwable getLastException() { return lastException; }
}
