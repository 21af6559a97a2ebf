// Stand-in for React Native's NativeModule (see README: React Native doesn't run on the JVM).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void initialize();
}
