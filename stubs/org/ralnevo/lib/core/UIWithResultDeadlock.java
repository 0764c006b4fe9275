package org.ralnevo.lib.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the host framework's helper that runs a call on the UI thread and waits for its
 * value: at once when already there, so it cannot deadlock. A throw in the call is not caught.
 */
public class UIWithResultDeadlock<T> {

  private final CallWithResult call;
  private T result;

  public UIWithResultDeadlock(CallWithResult call) { this.call = call; }

  @SuppressWarnings("unchecked")
  private void run() {
    result = (T) call.call();
  }

  public T getResult() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      run();
      return result;
    }
    CountDownLatch done = new CountDownLatch(1);
    new Handler(Looper.getMainLooper()).post(() -> {
      try {
        run();
      } finally {
        done.countDown();
      }
    });
    try {
      done.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
    return result;
  }
}
