// Stand-in for React Native's LifecycleEventListener (see README: React Native doesn't run on the JVM).
package com.facebook.react.bridge;

public interface LifecycleEventListener {
  void onHostResume();

  void onHostPause();

  void onHostDestroy();
}
