// Stand-in for React Native's ReactContext (see README: React Native doesn't run on the JVM).
// It holds the modules' listeners and the current activity, keeps and logs each event that the
// modules emit to JS, and lets the JS side (the start and the tests) look modules up.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
  private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
  private final List<NativeModule> mNativeModules = new ArrayList<>();
  private final List<Object[]> mEvents = new CopyOnWriteArrayList<>();
  private Activity mCurrentActivity;

  private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter = (eventName, data) -> {
    Log.i("RCTDeviceEventEmitter", eventName + " " + data);
    mEvents.add(new Object[] {eventName, data});
  };

  public ReactContext(Context base) {
    super(base);
  }

  public void setNativeModules(List<NativeModule> nativeModules) {
    mNativeModules.addAll(nativeModules);
  }

  public List<NativeModule> getNativeModules() {
    return mNativeModules;
  }

  public NativeModule getNativeModule(String moduleName) {
    for (NativeModule module : mNativeModules) {
      if (module.getName().equals(moduleName)) {
        return module;
      }
    }
    return null;
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    // Any interface other than RCTDeviceEventEmitter fails here with ClassCastException, because
    // the one emitter is cast to it, unlike React Native, which gives a proxy for any registered
    // JS module.
    return jsInterface.cast(mEventEmitter);
  }

  /** The payloads emitted to JS under that event name, oldest first. */
  public List<Object> getEmittedEvents(String eventName) {
    List<Object> payloads = new ArrayList<>();
    for (Object[] event : mEvents) {
      if (event[0].equals(eventName)) {
        payloads.add(event[1]);
      }
    }
    return payloads;
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    // A listener added after onHostResume gets no resume call in this stub, unlike React Native,
    // which calls onHostResume on it at once when the host is already resumed.
    mLifecycleEventListeners.add(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.add(listener);
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
    mCurrentActivity.startActivityForResult(intent, code, bundle);
    return true;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostDestroy();
    }
    mCurrentActivity = null;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Activity activity, Intent intent) {
    mCurrentActivity = activity;
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onNewIntent(intent);
    }
  }
}
