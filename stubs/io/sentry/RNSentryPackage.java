// Stand-in for the React Native library react-native-sentry: its native side needs React Native's, which
// doesn't run on the JVM (see README). A package with no modules, with the constructor that is called.
package io.sentry;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;

public class RNSentryPackage implements ReactPackage {
  public RNSentryPackage(ReactApplication application) {
  }
}
