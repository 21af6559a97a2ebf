// Stand-in for React Native's ReactInstanceManager (see README: React Native doesn't run on the
// JVM). It creates the context and every package's modules and view managers, hands the host's
// lifecycle to the modules' listeners, and keeps the headless tasks started (no JS runs here).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final ReactApplicationContext mReactContext;
  private final List<ViewManager> mViewManagers = new ArrayList<>();
  private final List<HeadlessJsTaskConfig> mHeadlessTasks = new ArrayList<>();

  /**
   * Unlike React Native, which builds its context on a background thread after loading JS, this
   * stub builds it and initializes every module within the constructor.
   */
  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mReactContext = new ReactApplicationContext(application);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      modules.addAll(reactPackage.createNativeModules(mReactContext));
      mViewManagers.addAll(reactPackage.createViewManagers(mReactContext));
    }
    mReactContext.setNativeModules(modules);
    for (NativeModule module : modules) {
      module.initialize();
    }
  }

  public ReactContext getCurrentReactContext() {
    return mReactContext;
  }

  public void onHostResume(Activity activity) {
    mReactContext.onHostResume(activity);
  }

  public void onHostPause() {
    mReactContext.onHostPause();
  }

  public void onHostDestroy() {
    mReactContext.onHostDestroy();
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    mReactContext.onActivityResult(activity, requestCode, resultCode, data);
  }

  public void onNewIntent(Activity activity, Intent intent) {
    mReactContext.onNewIntent(activity, intent);
  }

  /**
   * No JS runs: the task is only logged and kept.
   */
  void startHeadlessTask(HeadlessJsTaskConfig taskConfig) {
    Log.i("ReactInstanceManager", "headless task " + taskConfig.getTaskKey() + " " + taskConfig.getData());
    mHeadlessTasks.add(taskConfig);
  }

  public List<HeadlessJsTaskConfig> getHeadlessTasks() {
    return mHeadlessTasks;
  }
}
