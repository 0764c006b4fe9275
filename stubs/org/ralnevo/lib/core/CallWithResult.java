package org.ralnevo.lib.core;

/** Stand-in for the host framework's call that UIWithResultDeadlock runs on the UI thread. */
public interface CallWithResult {
  Object call();
}
