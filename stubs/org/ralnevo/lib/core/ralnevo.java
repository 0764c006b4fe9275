package org.ralnevo.lib.core;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for the host framework's entry point: the app hosting the plug-in gives it the
 * activity and an event listener, and reaches bound native views by id.
 */
public class ralnevo {

  public interface EventListener {
    void onEvent(String sdk, String event, JSONObject json);
  }

  private static Activity activity;
  private static EventListener eventListener;
  private static final HashMap<Integer, IRalnevoNativeViewListener> nativeViews = new HashMap<>();

  public static Activity getActivity() { return activity; }

  public static void setActivity(Activity hostActivity) { activity = hostActivity; }

  public static void setEventListener(EventListener listener) { eventListener = listener; }

  public static void raiseRalneVoEvent(String sdk, String event, JSONObject json) {
    if (eventListener != null) {
      eventListener.onEvent(sdk, event, json);
    }
  }

  public static synchronized int bindNativeView(View view, String name, IRalnevoNativeViewListener listener) {
    int id = nativeViews.size() + 1;
    nativeViews.put(id, listener);
    return id;
  }

  public static synchronized IRalnevoNativeViewListener getNativeView(int id) { return nativeViews.get(id); }
}
