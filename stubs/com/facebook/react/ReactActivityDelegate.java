// Stand-in for React Native's ReactActivityDelegate (see README: React Native doesn't run on the
// JVM). onCreate loads the app: the main component with its launch options in a root view.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected Bundle getLaunchOptions() {
    return null;
  }

  public ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  protected void onCreate(Bundle savedInstanceState) {
    ReactRootView rootView = new ReactRootView(mActivity);
    rootView.startReactApplication(getReactInstanceManager(), mMainComponentName, getLaunchOptions());
    mActivity.setContentView(rootView);
  }

  protected void onResume() {
    getReactInstanceManager().onHostResume(mActivity);
  }

  protected void onPause() {
    getReactInstanceManager().onHostPause();
  }

  protected void onDestroy() {
    getReactInstanceManager().onHostDestroy();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
  }

  public void onNewIntent(Intent intent) {
    getReactInstanceManager().onNewIntent(mActivity, intent);
  }
}
