/*
 * Reports the free space on the primary external storage, in bytes, to a JS callback.
 */
package com.dalrato;

import android.os.Environment;
import android.os.StatFs;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiskManager extends ReactContextBaseJavaModule {
  public DiskManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void geDiskFreeSpace(Callback successCallback) {
      StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
      // The int block size is widened to long before multiplying; e.g. 4096-byte blocks ×
      // 1,000,000 available blocks = 4,096,000,000, past the int maximum of 2,147,483,647.
      long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();

      // Sent as a double because the bridge has no long type; byte counts stay exact up to 2^53.
      successCallback.invoke((double) bytesAvailable);
  }

  @Override
  public String getName() {
    return "DiskManager";
  }

  static class DiskManagerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(
      ReactApplicationContext reactContext) {
      List<NativeModule> modules = new ArrayList<>();

      modules.add(new DiskManager(reactContext));
      return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(
      ReactApplicationContext reactContext) {
      return Collections.emptyList();
    }
  }
}
