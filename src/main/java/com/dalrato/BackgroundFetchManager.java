/*
 * Schedules a recurring background-fetch alarm for the JS side. A module created without an intent
 * calls BackgroundBroadcastReceiver.schedule with a "bgfetch" type and a 30-minute inexact repeat.
 * A module given an intent skips scheduling and marks itself running; JS clears that flag through
 * dataFetched. Host pause and resume toggle a paused flag, and host destroy unregisters the shared
 * static receiver if one is set. The nested package builds one module per React context and passes
 * its intent on.
 */
package com.dalrato;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.ReactPackage;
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

public class BackgroundFetchManager extends ReactContextBaseJavaModule implements LifecycleEventListener {
  private static final String TAG = BackgroundFetchManager.class.getCanonicalName();
  /**
   * 1000 * 60 * 30 = 1,800,000 ms, 30 minutes; schedule uses the inexact path, so the first alarm
   * comes about 15 minutes after setup.
   */
  private final int NEARBY_MISSIONS_CHECK_INTERVAL = 1000 * 60 * 30;
  /**
   * Public and static, so every instance shares it; onHostDestroy unregisters whatever it holds.
   */
  public static BroadcastReceiver mReceiver;
  public final String intentString = "com.mobeye.BGFetch";
  private final String intentType = "bgfetch";
  private boolean mRunning;
  private boolean mPaused;
  private ReactApplicationContext mReactContext;
  private Intent mIntent = null;

  public BackgroundFetchManager(ReactApplicationContext reactContext, Intent intent) {
    super(reactContext);
    mReactContext = reactContext;
    mIntent = intent;
    setupBGFetch();
  }

  private void sendEvent(String eventName, Object params) {
    mReactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

  private void setupBGFetch() {
    IntentFilter filter = new IntentFilter(intentString);

    // A non-null intent skips scheduling; because schedule cancels before setting, a module built
    // without one restarts the 30-minute cycle instead of adding a second alarm.
    if (mIntent != null) {
      mRunning = true;
    } else {
      setupRecurrence();
    }
  }

  private void setupRecurrence() {
    BackgroundBroadcastReceiver.schedule(mReactContext, intentString, intentType, NEARBY_MISSIONS_CHECK_INTERVAL);
  }

  @ReactMethod
  public void dataFetched() {
    // Clears the running flag set in setupBGFetch when JS reports that its fetch finished.
    mRunning = false;
  }

  @Override
  public String getName() {
    return "BackgroundFetchManager";
  }

  @Override
  public void initialize() {
    // Listener registration happens here rather than in the constructor, so pause, resume and
    // destroy reach the module only after the bridge initializes it.
    getReactApplicationContext().addLifecycleEventListener(this);
  }

  @Override
  public void onHostDestroy() {
    if (mReceiver != null) {
      mReactContext.unregisterReceiver(mReceiver);
    }
  }

  @Override
  public void onHostPause() {
    mPaused = true;
  }

  @Override
  public void onHostResume() {
    mPaused = false;
  }

  static class BackgroundFetchPackage implements ReactPackage {
    Intent intent;

    public BackgroundFetchPackage(Intent i) {
      intent = i;
    }
    @Override
    public List<NativeModule> createNativeModules(
      ReactApplicationContext reactContext) {
      List<NativeModule> modules = new ArrayList<>();

      // One module per React context, each given the intent the package was built with.
      modules.add(new BackgroundFetchManager(reactContext, intent));
      return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(
      ReactApplicationContext reactContext) {
      return Collections.emptyList();
    }
  }
}
