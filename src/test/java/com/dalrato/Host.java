package com.dalrato;

import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Android's part and the JS side's part in the tests and the start. */
final class Host {
  private Host() {
  }

  /** Launches MainActivity as the launcher does, through the MainApplication of the manifest. */
  static ActivityController<MainActivity> launch(Intent intent) {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    if (intent != null) {
      launch.putExtras(intent);
    }
    return Robolectric.buildActivity(MainActivity.class, launch).setup();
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
