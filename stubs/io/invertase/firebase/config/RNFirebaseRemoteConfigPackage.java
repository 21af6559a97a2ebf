// Stand-in for the React Native library react-native-firebase (remote config): its native side needs React Native's, which
// doesn't run on the JVM (see README). A package with no modules, with the constructor that is called.
package io.invertase.firebase.config;

import com.facebook.react.ReactPackage;

public class RNFirebaseRemoteConfigPackage implements ReactPackage {
}
