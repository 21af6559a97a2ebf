// Stand-in for React Native's ReactNativeHost (see README: React Native doesn't run on the JVM).
// It plays the host's part: one ReactInstanceManager, made from getPackages() on first use.
package com.facebook.react;

import android.app.Application;
import android.util.Log;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      Log.i("ReactNativeHost", "JS main module " + getJSMainModuleName() + " (no JS runs here)");
      mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
    }
    return mReactInstanceManager;
  }

  protected String getJSMainModuleName() {
    return "index.android";
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();
}
