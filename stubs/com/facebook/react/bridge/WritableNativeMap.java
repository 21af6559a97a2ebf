// Stand-in for React Native's WritableNativeMap (see README: React Native doesn't run on the JVM).
// A plain Java map, as JS would get it.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;

public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
  @Override
  public String getString(String name) {
    return (String) get(name);
  }

  @Override
  public double getDouble(String name) {
    // A missing key gives a NullPointerException in this stub, unlike React Native, which throws
    // NoSuchKeyException.
    return ((Number) get(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) get(name)).intValue();
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) get(name);
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> keys = keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    return new HashMap<>(this);
  }

  @Override
  public void putString(String key, String value) {
    put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    put(key, value);
  }
}
