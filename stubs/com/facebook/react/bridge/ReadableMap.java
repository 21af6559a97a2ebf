// Stand-in for React Native's ReadableMap (see README: React Native doesn't run on the JVM).
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  String getString(String name);

  double getDouble(String name);

  int getInt(String name);

  ReadableMap getMap(String name);

  ReadableMapKeySetIterator keySetIterator();

  HashMap<String, Object> toHashMap();
}
