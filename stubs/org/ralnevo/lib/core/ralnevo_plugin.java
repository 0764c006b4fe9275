package org.ralnevo.lib.core;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/** Stand-in for the host framework's plug-in interface, which the host drives. */
public interface ralnevo_plugin {
  void init(Activity activity);
  String getName();
  boolean onActivityResult(int requestCode, int resultCode, Intent data);
  boolean callCommand(String command, JSONObject params, JSONObject result);
  void onStart();
  void onStop();
  void onResume();
  void onPause();
  boolean onBackPressed();
  void onDestroy();
}
