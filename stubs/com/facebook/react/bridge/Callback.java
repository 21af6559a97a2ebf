// Stand-in for React Native's Callback (see README: React Native doesn't run on the JVM).
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
