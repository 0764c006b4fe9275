package org.ralnevo.lib.admob;

import android.app.Activity;

/**
 * The ad test suite that runTestSuite launches; the app sets it in ralnevo_Admob.testSuite.
 */
public interface IAdmobTestSuite {
  void launch(Activity activity, String appId);
}
