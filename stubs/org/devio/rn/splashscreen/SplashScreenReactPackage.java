// Stand-in for the React Native library react-native-splash-screen: its native side needs React Native's, which
// doesn't run on the JVM (see README). A package with no modules, with the constructor that is called.
package org.devio.rn.splashscreen;

import com.facebook.react.ReactPackage;

public class SplashScreenReactPackage implements ReactPackage {
}
