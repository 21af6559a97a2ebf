package com.dalrato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

/** Android's part and the JS side's part in the tests and the start. */
final class Host {
  private Host() {
  }

  /** Launches MainActivity as the launcher does, through the MainApplication of the manifest. */
  static ActivityController<MainActivity> launch(Intent intent) {
    giveManifestReceiversTheirPriority(RuntimeEnvironment.getApplication());
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    if (intent != null) {
      launch.putExtras(intent);
    }
    return Robolectric.buildActivity(MainActivity.class, launch).setup();
  }

  /**
   * Robolectric registers the manifest's receivers with no priority; Android orders an ordered
   * broadcast by the priority that the manifest gives them.
   */
  private static void giveManifestReceiversTheirPriority(Application app) {
    for (ShadowApplication.Wrapper registered : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
      IntentFilter filter = new IntentFilter(registered.getIntentFilter());
      Intent intent = new Intent(filter.getAction(0)).setPackage(app.getPackageName());
      for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
        if (info.activityInfo.name.equals(registered.getBroadcastReceiver().getClass().getName())) {
          filter.setPriority(info.priority);
          app.unregisterReceiver(registered.getBroadcastReceiver());
          app.registerReceiver(registered.getBroadcastReceiver(), filter);
        }
      }
    }
  }

  static ReactInstanceManager instanceManager() {
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  static ReactContext reactContext() {
    return instanceManager().getCurrentReactContext();
  }

  /** The native module that JS calls by that name. */
  @SuppressWarnings("unchecked")
  static <T> T module(String name) {
    return (T) reactContext().getNativeModule(name);
  }
}
