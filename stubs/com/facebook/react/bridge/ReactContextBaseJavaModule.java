// Stand-in for React Native's ReactContextBaseJavaModule (see README: React Native doesn't run on the JVM).
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext mReactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }

  protected final Activity getCurrentActivity() {
    return mReactApplicationContext.getCurrentActivity();
  }

  public Map<String, Object> getConstants() {
    return null;
  }

  @Override
  public void initialize() {
  }
}
