package com.dalrato;

import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Android, under Robolectric, creates MainApplication from the manifest and
 * launches MainActivity. It prints the main component, its launch options and the native modules
 * that the host created.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() {
    MainActivity activity = Host.launch(null).get();
    ReactRootView rootView = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    System.out.println("main component: " + rootView.getJSModuleName());
    System.out.println("launch options: " + rootView.getAppProperties());
    StringBuilder names = new StringBuilder();
    for (NativeModule module : Host.reactContext().getNativeModules()) {
      names.append(names.length() == 0 ? "" : ", ").append(module.getName());
    }
    System.out.println("native modules: " + names);
  }
}
