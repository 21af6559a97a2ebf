// Stand-in for react-native-splash-screen's SplashScreen: the library is built on React Native's
// native side, which doesn't run on the JVM (see README). Showing the splash only logs it.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.util.Log;

public class SplashScreen {
  public static void show(Activity activity) {
    Log.i("SplashScreen", "show " + activity.getClass().getName());
  }
}
