// Stand-in for the React Native library react-native-date: its native side needs React Native's, which
// doesn't run on the JVM (see README). A package with no modules, with the constructor that is called.
package me.nucleartux.date;

import com.facebook.react.ReactPackage;

public class ReactDatePackage implements ReactPackage {
}
