// Stand-in for Firebase Analytics: an analytics service that this machine can't reach (see
// README). Each call logs what it was given, under the tag "FirebaseAnalytics"; setCurrentScreen,
// as Firebase's, takes the screen only on the main thread.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public final class FirebaseAnalytics {
  private static final String TAG = "FirebaseAnalytics";

  public static FirebaseAnalytics getInstance(Context context) {
    return new FirebaseAnalytics();
  }

  public void logEvent(String name, Bundle params) {
    Log.i(TAG, "logEvent " + name + " " + params);
  }

  public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      Log.w(TAG, "setCurrentScreen must be called from the main thread");
      return;
    }
    Log.i(TAG, "setCurrentScreen " + activity.getClass().getName() + " " + screenName + " " + screenClassOverride);
  }

  public void setUserId(String id) {
    Log.i(TAG, "setUserId " + id);
  }

  public void setUserProperty(String name, String value) {
    Log.i(TAG, "setUserProperty " + name + " " + value);
  }
}
