/*
 * Tests geofencing end to end through Play Services' location API. A geofence set through the
 * module is entered by putting a mock location on the module's client, and the device then starts
 * GeofenceTransitionsIntentService. Running that service and draining the main looper delivers its
 * broadcast. In the foreground that reaches the React context as a geofenceDidEnter event; in the
 * background it starts BackgroundService with a headless task. Each test starts from a launched
 * app and the module JS would call.
 */
package com.dalrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private GeofenceManager geofences;

  /**
   * Runs before each test, so every test has a React context and its GeofenceManager.
   */
  @Before
  public void launch() {
    Host.launch(null);
    geofences = Host.module("GeofenceManager");
  }

  /**
   * Builds the map JS sends: an identifier, coords with latitude and longitude, and a radius of
   * 100.
   */
  private void setGeofence(String identifier, double latitude, double longitude) {
    WritableNativeMap coords = new WritableNativeMap();
    coords.putDouble("latitude", latitude);
    coords.putDouble("longitude", longitude);
    WritableNativeMap data = new WritableNativeMap();
    data.putString("identifier", identifier);
    data.putMap("coords", coords);
    data.putInt("radius", 100);
    geofences.setGeofence(data);
  }

  /** The device comes to that place; answers the intent that the device sent, if any. */
  private Intent enter(double latitude, double longitude) {
    Location location = new Location("mock");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    // Play Services checks the mock location against the registered geofences. Entering one starts
    // the transitions service and returns its intent; otherwise null comes back.
    LocationServices.FusedLocationApi.setMockLocation(geofences.mGoogleApiClient, location);
    return shadowOf(app).getNextStartedService();
  }

  /** Android runs the IntentService on the device's intent, then delivers its broadcast. */
  private void handle(Intent deviceIntent) {
    assertEquals(new ComponentName(app, GeofenceTransitionsIntentService.class), deviceIntent.getComponent());
    // The IntentService runs synchronously here, and its broadcast reaches receivers only once the
    // main looper is idled.
    Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, deviceIntent).create().handleIntent();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void geofencesAreRegisteredAndRemovedThroughPlayServices() {
    setGeofence("home", 48.8566, 2.3522);
    setGeofence("work", 48.8700, 2.3300);
    geofences.removeGeofence("home");

    // home was removed, so standing there starts nothing, and the far point lies outside both
    // geofences. work still triggers until clearAllGeofences removes it.
    assertNull(enter(48.8566, 2.3522));
    assertNull(enter(48.0, 2.0));
    Intent atWork = enter(48.8701, 2.3301);
    geofences.clearAllGeofences();
    assertNull(enter(48.8701, 2.3301));

    assertTrue(atWork != null);
    // The Geofence tag must hold exactly four entries for this sequence of calls.
    assertEquals(4, ShadowLog.getLogsForTag("Geofence").stream().filter(item -> item.msg.equals("geofence set")).count());
  }

  @Test
  public void aGeofenceSetBeforeTheClientHasConnectedIsAdded() {
    // The next start's module, called at once.
    geofences = (GeofenceManager) new GeofenceManager.GeofencePackage().createNativeModules(new ReactApplicationContext(app)).get(0);

    // The geofence is set straight after construction, before the client has had a chance to
    // connect, and it must still be registered.
    setGeofence("work", 48.8700, 2.3300);

    assertTrue(enter(48.8701, 2.3301) != null);
  }

  @Test
  public void anotherAppsGeofencingBroadcastDoesNotReachJs() throws Exception {
    PackageInfo other = new PackageInfo();
    other.packageName = "org.example.other";
    other.applicationInfo = new ApplicationInfo();
    other.applicationInfo.packageName = other.packageName;
    shadowOf(app.getPackageManager()).installPackage(other);
    Intent spoofed = new Intent("com.mobeye.geofencing").putExtra("identifier", "work");
    // The manifest's receiver isn't exported: Android gives it no other app's broadcast.
    for (ShadowApplication.Wrapper registered : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
      if (registered.getBroadcastReceiver().getClass() == BackgroundBroadcastReceiver.class) {
        app.unregisterReceiver(registered.getBroadcastReceiver());
      }
    }

    // A broadcast sent from the other package's context with the geofencing action and an
    // identifier must not produce a JS event.
    app.createPackageContext("org.example.other", 0).sendOrderedBroadcast(spoofed, null);
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(Host.reactContext().getEmittedEvents("geofenceDidEnter").isEmpty());
  }

  @Test
  public void enteringInTheForegroundEmitsGeofenceDidEnter() {
    setGeofence("work", 48.8700, 2.3300);

    handle(enter(48.8701, 2.3301));

    WritableNativeMap expected = new WritableNativeMap();
    expected.putString("identifier", "work");
    // In the foreground the event carries only the identifier, and no background service starts.
    assertEquals(Collections.singletonList(expected), Host.reactContext().getEmittedEvents("geofenceDidEnter"));
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void enteringInTheBackgroundStartsTheHeadlessTask() {
    setGeofence("work", 48.8700, 2.3300);
    // The app's process ended in the background, and its React context's receiver with it.
    Host.reactContext().unregisterReceiver(GeofenceManager.mReceiver);
    // With the receiver gone and another app's task on top, the transition has to take the
    // background path.
    ActivityManager.RunningTaskInfo otherApp = new ActivityManager.RunningTaskInfo();
    otherApp.topActivity = new ComponentName("org.example.other", "org.example.other.Main");
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(otherApp));

    handle(enter(48.8701, 2.3301));
    Intent serviceIntent = shadowOf(app).getNextStartedService();
    // The background service runs on the intent that the broadcast started, and that queues the
    // headless task.
    Robolectric.buildService(BackgroundService.class, serviceIntent).create().startCommand(0, 1);

    HeadlessJsTaskConfig task = Host.instanceManager().getHeadlessTasks().get(0);
    assertEquals("backgroundAndroid", task.getTaskKey());
    assertEquals("geofencing", task.getData().getString("backgroundType"));
    // A geofencing task carries its identifier, unlike a bgfetch task, and no JS event is emitted.
    assertEquals("work", task.getData().getString("identifier"));
    assertTrue(Host.reactContext().getEmittedEvents("geofenceDidEnter").isEmpty());
  }
}
