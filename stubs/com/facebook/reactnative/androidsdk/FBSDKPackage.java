// Stand-in for the React Native library react-native-fbsdk: its native side needs React Native's, which
// doesn't run on the JVM (see README). A package with no modules, with the constructor that is called.
package com.facebook.reactnative.androidsdk;

import com.facebook.CallbackManager;
import com.facebook.react.ReactPackage;

public class FBSDKPackage implements ReactPackage {
  public FBSDKPackage(CallbackManager callbackManager) {
  }
}
