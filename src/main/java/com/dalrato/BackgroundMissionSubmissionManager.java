/*
 * Lets JS start and stop a periodic "BGMissionSubmission" event. startSubmission stores the period
 * and calls setupBGSub. setupBGSub unregisters any earlier receiver, creates an anonymous
 * BackgroundBroadcastReceiver whose onReceive emits the event to JS, and uses that receiver's
 * startAlarm to set an exact repeating "bgmsfetch" alarm. It then registers the receiver on the
 * React context. stopSubmission cancels the alarm, unregisters the receiver and clears the static
 * field; onHostDestroy unregisters and clears it. The static receiver is shared by all instances.
 */
package com.dalrato;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackgroundMissionSubmissionManager extends ReactContextBaseJavaModule implements LifecycleEventListener {
  private static final String TAG = BackgroundMissionSubmissionManager.class.getCanonicalName();
  /**
   * Default of 600,000 ms (10 minutes); startSubmission replaces it before any alarm is set.
   */
  private int submissionPeriod = 1000 * 60 * 10;
  /**
   * Both the registered receiver and the holder of the alarm's PendingIntent, so cancelAlarm must
   * be called on this same object.
   */
  public static BackgroundBroadcastReceiver mReceiver;
  public final String intentString = "com.mobeye.BGMSFetch";
  private final String intentType = "bgmsfetch";
  private ReactApplicationContext mReactContext;

  /**
   * The intent argument is not kept.
   */
  public BackgroundMissionSubmissionManager(ReactApplicationContext reactContext, Intent intent) {
    super(reactContext);
    Log.d(TAG, "constructor");
    mReactContext = reactContext;
  }

  private void sendEvent(String eventName, Object params) {
    mReactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

  private void setupBGSub() {
    IntentFilter filter = new IntentFilter(intentString);

    // A receiver from an earlier start answers no more.
    if (mReceiver != null) {
      mReactContext.unregisterReceiver(mReceiver);
    }
    // Overriding onReceive replaces the base class's foreground check and service start; each
    // alarm here only emits an empty event map to JS.
    mReceiver = new BackgroundBroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "BackgroundMissionSub BroadcastReceiver");
        sendEvent("BGMissionSubmission", Arguments.createMap());
        abortBroadcast();
      }
    };

    // Must come after mReceiver is assigned, because setupRecurrence calls startAlarm on it, which
    // cancels any alarm for the same action before setting the new one.
    setupRecurrence();
    // Registered on the React context at runtime, so alarms reach JS only while this registration
    // lasts.
    mReactContext.registerReceiver(mReceiver, filter);
  }

  private void setupRecurrence() {
    mReceiver.startAlarm(mReactContext, intentString, intentType, submissionPeriod);
  }

  @Override
  public String getName() {
    return "BackgroundMissionSubmissionManager";
  }

  @Override
  public void initialize() {
    getReactApplicationContext().addLifecycleEventListener(this);
  }

  @Override
  public void onHostDestroy() {
    if (mReceiver != null) {
      mReactContext.unregisterReceiver(mReceiver);
      // Only unregisters; the alarm stays scheduled until stopSubmission cancels it or a later
      // startSubmission replaces it.
      mReceiver = null;
    }
  }

  @Override
  public void onHostPause() {}

  @Override
  public void onHostResume() {}

  @ReactMethod
  public void startSubmission(int submitInterval) {
      Log.d(TAG, "Start submission");
      // Milliseconds; e.g. 300000 gives an exact 5-minute cycle whose first event comes 5 minutes
      // after this call.
      submissionPeriod = submitInterval;
      setupBGSub();
  }

  @ReactMethod
  public void stopSubmission() {
      Log.d(TAG, "Stop submission");

      // The null check makes a second call, or a call before any start, do nothing.
      if (mReceiver != null) {
          mReceiver.cancelAlarm();
          mReactContext.unregisterReceiver(mReceiver);
          mReceiver = null;
      }
  }

  static class BackgroundMissionSubmissionPackage implements ReactPackage {
    Intent intent;

    public BackgroundMissionSubmissionPackage(Intent i) {
      intent = i;
    }
    @Override
    public List<NativeModule> createNativeModules(
      ReactApplicationContext reactContext) {
      List<NativeModule> modules = new ArrayList<>();

      modules.add(new BackgroundMissionSubmissionManager(reactContext, intent));
      return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(
      ReactApplicationContext reactContext) {
      return Collections.emptyList();
    }
  }
}
