// Stand-in for React Native's ReactRootView (see README: React Native doesn't run on the JVM).
// A blank view that keeps the component started in it and its launch options.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private String mJSModuleName;
  private Bundle mAppProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
    mJSModuleName = moduleName;
    mAppProperties = initialProperties;
    Log.i("ReactRootView", "running " + moduleName + " with " + initialProperties);
  }

  public String getJSModuleName() {
    return mJSModuleName;
  }

  public Bundle getAppProperties() {
    return mAppProperties;
  }
}
