// Stand-in for React Native's WritableArray (see README: React Native doesn't run on the JVM).
package com.facebook.react.bridge;

public interface WritableArray {
  void pushString(String value);

  void pushBoolean(boolean value);
}
