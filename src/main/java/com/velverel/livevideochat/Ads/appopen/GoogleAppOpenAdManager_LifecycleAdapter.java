/*
 * Forwards process lifecycle events to GoogleAppOpenAdManager, handling only ON_START by calling
 * onStart. It does nothing during the ON_ANY pass, and when a logger is given it calls onStart
 * only if the logger approves.
 */
package com.velverel.livevideochat.Ads.appopen;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class GoogleAppOpenAdManager_LifecycleAdapter implements GeneratedAdapter {
  final GoogleAppOpenAdManager manager;

  GoogleAppOpenAdManager_LifecycleAdapter(GoogleAppOpenAdManager manager) {
    this.manager = manager;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAnyCalled,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAnyCalled) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        manager.onStart();
      }
    }
  }
}
