// Stand-in for the Batch push SDK: a push service whose SDK isn't served here (see README). What
// the app hands it is logged under the tag "Batch", where a test can read it back.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class Batch {
  static final String TAG = "Batch";

  public static void setConfig(Config config) {
    Log.i(TAG, "setConfig " + config.apiKey);
  }

  public static void onStart(Activity activity) {
    Log.i(TAG, "onStart " + activity.getClass().getName());
  }

  public static void onNewIntent(Activity activity, Intent intent) {
    Log.i(TAG, "onNewIntent " + intent.toUri(0));
  }

  public static final class User {
    public static BatchUserDataEditor editor() {
      return new BatchUserDataEditor();
    }
  }
}
