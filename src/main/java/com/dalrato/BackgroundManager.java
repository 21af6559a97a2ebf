/*
 * Lets JS stop the headless background service. stopService uses the intent given at creation, or
 * else reads back the URI that BackgroundBroadcastReceiver stored under "BackgroundIntent" and
 * parses it into an Intent. It then asks the React context to stop that service one second later.
 * The nested package passes its intent to each module it creates.
 */
package com.dalrato;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackgroundManager extends ReactContextBaseJavaModule {
    private static final String TAG = BackgroundManager.class.getCanonicalName();
    private ReactApplicationContext mReactContext;
    private Intent mIntent = null;

    public BackgroundManager(ReactApplicationContext reactContext, Intent i) {
      super(reactContext);
      mReactContext = reactContext;
      mIntent = i;
    }

    @Override
    public String getName() {
      return "BackgroundManager";
    }

    @ReactMethod
    public void stopService() {
      // Without an intent of its own, it stops the service that BackgroundBroadcastReceiver started.
      if (mIntent == null) {
          try {
              // Null when the receiver has never started the service, in which case nothing is
              // stopped.
              String storedIntent = AppPackageList.getAppDataPreferences(mReactContext).getString("BackgroundIntent", null);
              // parseUri with flag 0 reverses the toUri(0) used when storing; the result stays in
              // mIntent, so later calls skip the preferences read.
              mIntent = storedIntent == null ? null : Intent.parseUri(storedIntent, 0);
          } catch (URISyntaxException e) {
              // On a malformed URI the error is logged and mIntent stays null, so the block below
              // does nothing.
              Log.e(TAG, e.toString());
          }
      }
      if (mIntent != null) {
          Log.d(TAG, "stopping service");
          (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
              // The intent names BackgroundService as its component, which is what stopService
              // uses to find the running service.
              getReactApplicationContext().stopService(mIntent);
            }
          }, 1000);
      }
    }

    static class BackgroundManagerPackage implements ReactPackage {
        private Intent intent = null;

        public BackgroundManagerPackage(Intent i) {
            intent = i;
        }

        @Override
        public List<NativeModule> createNativeModules(
                ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();

            // Each module receives the intent the package was built with, which may be null.
            modules.add(new BackgroundManager(reactContext, intent));

            return modules;
        }

        @Override
        public List<ViewManager> createViewManagers(
                ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }
}
