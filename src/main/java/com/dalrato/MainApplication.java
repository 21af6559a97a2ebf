/*
 * Sets up React Native and the Batch SDK for the whole app. The host loads the bundled JavaScript
 * entry module and takes its package list from AppPackageList. Multidex is installed when the base
 * context attaches, before onCreate configures Batch and registers its activity lifecycle helper.
 */
package com.dalrato;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.batch.android.Batch;
import com.batch.android.BatchActivityLifecycleHelper;
import com.batch.android.Config;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.dalrato.pro.R;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        protected String getJSMainModuleName() {
          return "src/native/MobeyeReact.index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
          // With developer support off, JavaScript is read from the bundle packaged in the app and
          // not from a development server.
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          return AppPackageList.createPackages(MainApplication.this);
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(getBaseContext());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Batch.setConfig(new Config(getResources().getString(R.string.BATCH_API_KEY)));
    registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());
  }
}
