/*
 * Tests the alarm-driven background work. Firing the fetch alarm starts BackgroundService only
 * when another package's task is on top or no task runs at all. The service turns its extras into
 * a headless JS task, BackgroundManager stops it a second later, and the mission-submission alarm
 * emits one JS event per firing. The helpers play the system's part: they find alarms by action,
 * fire them, drain the main looper and set the running task list.
 */
package com.dalrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

  /**
   * Finds a scheduled alarm by the action of the intent its PendingIntent wraps. A null result
   * means no alarm with that action is scheduled, which is how a cancelled alarm shows up.
   */
  private ScheduledAlarm alarm(String action) {
    for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
      if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(action)) {
        return alarm;
      }
    }
    return null;
  }

  /** The alarm goes off, and Android delivers its broadcast. */
  private static void fire(ScheduledAlarm alarm) throws Exception {
    alarm.operation.send();
    // send only queues the broadcast; idling the main looper runs the receiver, so the assertions
    // that follow see its effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Makes ActivityManager report a single running task whose top activity belongs to packageName.
   * The tests below show that the fetch alarm's handling depends on this.
   */
  private void topTask(String packageName) {
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.topActivity = new ComponentName(packageName, packageName + ".Main");
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
  }

  /**
   * Launch has to come first because the alarm lookup expects the fetch alarm to be scheduled by
   * then. Returns the started service intent, or null if nothing started.
   */
  private Intent fetchInTheBackground() throws Exception {
    Host.launch(null);
    topTask("org.example.other");
    fire(alarm("com.mobeye.BGFetch"));
    return shadowOf(app).getNextStartedService();
  }

  @Test
  public void theFetchAlarmStartsTheBackgroundServiceWhenTheAppIsInTheBackground() throws Exception {
    Intent service = fetchInTheBackground();

    assertEquals(new ComponentName(app, BackgroundService.class), service.getComponent());
    assertEquals("bgfetch", service.getStringExtra("type"));
    // The started intent is also saved in the app-data preferences as its toUri(0) string, and a
    // wake lock is left held.
    assertEquals(service.toUri(0), AppPackageList.getAppDataPreferences(app).getString("BackgroundIntent", null));
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    // 1000 * 60 * 30 = 1,800,000 ms, so the alarm repeats every 30 minutes.
    assertEquals(1000 * 60 * 30, alarm("com.mobeye.BGFetch").getIntervalMs());
  }

  @Test
  public void withNoRunningTaskTheFetchAlarmStartsTheBackgroundService() throws Exception {
    Host.launch(null);

    // With no topTask call the task list is empty, and that counts as background.
    fire(alarm("com.mobeye.BGFetch"));

    assertEquals(new ComponentName(app, BackgroundService.class), shadowOf(app).getNextStartedService().getComponent());
  }

  @Test
  public void inTheForegroundTheFetchAlarmStartsNothing() throws Exception {
    Host.launch(null);
    topTask(app.getPackageName());

    fire(alarm("com.mobeye.BGFetch"));

    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void theServiceStartsTheHeadlessTaskWithTheInitialPropsAndNoneWithoutExtras() {
    Store.get(app).edit().putString("cache.user.token", "\"t0\"").commit();
    Host.launch(null);

    // onStartCommand is called directly to read its return value. This intent has no extras, so
    // the service returns START_NOT_STICKY and queues nothing; the second start carries a type and
    // queues the only task.
    int withoutExtras = Robolectric.buildService(BackgroundService.class, new Intent(app, BackgroundService.class))
        .create().get().onStartCommand(new Intent(app, BackgroundService.class), 0, 1);
    Robolectric.buildService(BackgroundService.class, new Intent(app, BackgroundService.class).putExtra("type", "bgfetch"))
        .create().startCommand(0, 2);

    assertEquals(Service.START_NOT_STICKY, withoutExtras);
    assertEquals(1, Host.instanceManager().getHeadlessTasks().size());
    HeadlessJsTaskConfig task = Host.instanceManager().getHeadlessTasks().get(0);
    assertEquals("backgroundAndroid", task.getTaskKey());
    assertEquals("bgfetch", task.getData().getString("backgroundType"));
    // A bgfetch task carries no identifier key, while the geofencing task in GeofenceTest does.
    assertFalse(task.getData().toHashMap().containsKey("identifier"));
    // initialProps nests the same initialState the activity gets, store values included.
    ReadableMap initialState = task.getData().getMap("initialProps").getMap("initialState");
    assertEquals("\"3.2.17\"", initialState.getString("cache.app.version"));
    assertEquals("\"t0\"", initialState.getString("cache.user.token"));
  }

  @Test
  public void stopServiceStopsTheServiceThatTheReceiverStartedASecondLater() throws Exception {
    Intent started = fetchInTheBackground();
    BackgroundManager manager = Host.module("BackgroundManager");

    manager.stopService();
    // The stop is delayed: after 999 ms nothing has stopped, and one more millisecond stops the
    // service that the receiver started.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
    assertNull(shadowOf(app).getNextStoppedService());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

    assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
  }

  @Test
  public void withNoServiceStartedStopServiceStopsNothing() {
    Host.launch(null);
    BackgroundManager manager = Host.module("BackgroundManager");

    manager.stopService();
    // Two seconds is past the delay, so any pending stop would already have run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

    assertNull(shadowOf(app).getNextStoppedService());
  }

  @Test
  public void eachSubmissionAlarmEmitsBGMissionSubmissionUntilStopped() throws Exception {
    Host.launch(null);
    BackgroundMissionSubmissionManager submission = Host.module("BackgroundMissionSubmissionManager");

    submission.startSubmission(5000);
    ScheduledAlarm alarm = alarm("com.mobeye.BGMSFetch");
    fire(alarm);
    fire(alarm);
    submission.stopSubmission();
    // This firing comes after stopSubmission, and the event count must stay at the two from the
    // firings before it.
    fire(alarm);

    assertEquals(5000, alarm.getIntervalMs());
    assertEquals(2, Host.reactContext().getEmittedEvents("BGMissionSubmission").size());
    assertNull(alarm("com.mobeye.BGMSFetch"));
  }
}
