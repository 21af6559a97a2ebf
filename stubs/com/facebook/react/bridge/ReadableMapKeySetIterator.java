// Stand-in for React Native's ReadableMapKeySetIterator (see README: React Native doesn't run on the JVM).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
  boolean hasNextKey();

  String nextKey();
}
