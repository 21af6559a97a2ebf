// Stand-in for React Native's WritableNativeArray (see README: React Native doesn't run on the JVM).
// A plain Java list, as JS would get it.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
  @Override
  public void pushString(String value) {
    add(value);
  }

  @Override
  public void pushBoolean(boolean value) {
    add(value);
  }
}
