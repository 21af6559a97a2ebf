/*
 * Schedules repeating alarm broadcasts and handles them when they fire. Scheduling builds an
 * intent with the given action and a "type" extra, wraps it in a broadcast PendingIntent with
 * request code 0, cancels any alarm already set for it, then sets a new one. When the app's own
 * task is not on top, onReceive copies the extras into an intent for BackgroundService, saves that
 * intent as a URI string under "BackgroundIntent" so BackgroundManager can stop the service later,
 * starts the service and takes a headless-JS wake lock. The instance fields let cancelAlarm cancel
 * what startAlarm set, so startAlarm must run first.
 */
package com.dalrato;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class BackgroundBroadcastReceiver extends BroadcastReceiver {
  private static final String TAG = BackgroundBroadcastReceiver.class.getCanonicalName();
  /**
   * Set only by startAlarm; cancelAlarm reads both, so they are null until startAlarm has run on
   * this same object.
   */
  private AlarmManager alarmManager;
  private PendingIntent pendingIntent;

  public static void schedule(ReactContext context, String action, String type, int interval) {
     scheduleAlarm(context, action, type, interval, false);
  }

  public static void scheduleAlarm(ReactContext context, String action, String type, int interval, boolean repeating) {
    Intent alarmIntent = new Intent(action);
    Bundle bundle = new Bundle();
    bundle.putString("type", type);
    alarmIntent.putExtras(bundle);
    // With the same action and request code 0, FLAG_UPDATE_CURRENT hands back the matching
    // PendingIntent with its extras replaced, so the cancel below removes an alarm set earlier for
    // this action instead of stacking a second one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmManager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
    if (repeating) {
      // Exact repeat whose first fire comes one full interval from now; e.g. 1,800,000 ms gives
      // the first fire 30 minutes after the call.
      alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+interval, interval, pendingIntent);
    } else {
      // Inexact repeat whose first fire comes half an interval from now; e.g. 1,800,000 ms gives
      // about 15 minutes, and the system may shift later fires to batch them.
      alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis()+interval/2, interval, pendingIntent);
    }
  }

  public void cancelAlarm() {
    alarmManager.cancel(pendingIntent);
  }

  public void startAlarm(ReactContext context, String action, String type, int interval) {

    Intent alarmIntent = new Intent(action);
    Bundle bundle = new Bundle();
    bundle.putString("type", type);
    alarmIntent.putExtras(bundle);

    pendingIntent =
      PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    alarmManager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // Cancels first so calling startAlarm again restarts the cycle from now instead of leaving an
    // older alarm running beside it.
    alarmManager.cancel(pendingIntent);
    alarmManager.setRepeating(
       AlarmManager.RTC,
       System.currentTimeMillis()+interval,
       interval,
       pendingIntent
     );
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "BackgroundBroadcastReceiver woken up! "+intent);

    // Android lists no task when the app has none, so the app is then in the background.
    List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
      .getSystemService(Context.ACTIVITY_SERVICE))
      .getRunningTasks(1);
    // Foreground means the most recent task's top activity belongs to this package; an empty list
    // counts as background.
    boolean isAppOnForeground = !tasks.isEmpty() && tasks
      .get(0).topActivity
      .getPackageName()
      .equals(context.getPackageName());

    if (isAppOnForeground) {
      abortBroadcast();
      return;
    }

    final Bundle extras = intent.getExtras();
    final Intent bgIntent = new Intent(context, BackgroundService.class);
    // Carries the "type" extra put in at scheduling, which BackgroundService turns into the task's
    // backgroundType.
    bgIntent.putExtras(extras);
    SharedPreferences preferences = AppPackageList.getAppDataPreferences(context);
    preferences
      .edit()
      .putString("BackgroundIntent", bgIntent.toUri(0))
      .commit();
    
    context.startService(bgIntent);
    abortBroadcast();
    // Holds the CPU awake so the headless JS task started by the service can run while the device
    // would otherwise sleep.
    HeadlessJsTaskService.acquireWakeLockNow(context);
  }
}
