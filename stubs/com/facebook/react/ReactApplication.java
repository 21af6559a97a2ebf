// Stand-in for React Native's ReactApplication (see README: React Native doesn't run on the JVM).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
