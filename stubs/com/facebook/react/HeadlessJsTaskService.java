// Stand-in for React Native's HeadlessJsTaskService (see README: React Native doesn't run on the
// JVM). The task that getTaskConfig gives goes to the ReactInstanceManager, which keeps it.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
    if (taskConfig == null) {
      return START_NOT_STICKY;
    }
    acquireWakeLockNow(this);
    // Unlike React Native, which runs the task in JS, this stub only hands the config on to be
    // logged and kept.
    getReactNativeHost().getReactInstanceManager().startHeadlessTask(taskConfig);
    return START_REDELIVER_INTENT;
  }

  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    return null;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  public static void acquireWakeLockNow(Context context) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getCanonicalName());
    wakeLock.setReferenceCounted(false);
    wakeLock.acquire();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
