/*
 * Prepares what the React Native host needs at launch: the initial props Bundle and the list of
 * native packages. buildInitialState fills one inner Bundle in three passes, each able to
 * overwrite keys from earlier passes: first fixed app, OS and language values, then every entry
 * persisted by Store, then the keys of a URL-encoded JSON "params" intent extra. createPackages
 * builds a fresh package list on each call and keeps the permission and image picker packages from
 * that list in static fields. The Facebook callback manager is created once when the class loads
 * and is passed to every FBSDKPackage built here.
 */
package com.dalrato;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.BV.LinearGradient.LinearGradientPackage;
import com.adjust.nativemodule.AdjustPackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.cmcewen.blurview.BlurViewPackage;
import com.dieam.reactnativepushnotification.ReactNativePushNotificationPackage;
import com.evollu.react.fcm.FIRMessagingPackage;
import com.facebook.CallbackManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.reactnative.androidsdk.FBSDKPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.imagepicker.ImagePickerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.rnfs.RNFSPackage;

import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.config.RNFirebaseRemoteConfigPackage;
import io.sentry.RNSentryPackage;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.json.JSONObject;
import org.reactnative.camera.RNCameraPackage;

public class AppPackageList {

  /**
   * getCallbackManager returns this same instance, so activity results forwarded through it reach
   * the FBSDKPackage built in createPackages.
   */
  private static CallbackManager callbackManager = CallbackManager.Factory.create();
  /**
   * Null until createPackages first runs; each later call replaces it with the instance placed in
   * the new list.
   */
  private static PermissionManager.PermissionManagerPackage permissionPackage;
  /**
   * Reassigned on every createPackages call to the instance placed in the returned list.
   */
  private static ImagePickerPackage imagePickerPackage;


  /**
   * Retrieve SharedPreferences
   *
   * @param context Application Context
   * @return Shared Preferences
   */
  static SharedPreferences getAppDataPreferences(Context context) {
    // Reads the "appdata" preferences file, which is separate from the "settings" file that
    // Store.getAsMap reads in buildInitialState.
    return context.getSharedPreferences("appdata", Context.MODE_PRIVATE);
  }


  /**
   * Build the initial state from SharedPreferences and Intent extras
   *
   * @param context Application Context
   * @param intent  Intent
   * @return Bundle holding the initial state
   */
  public static Bundle buildInitialState(Context context, Intent intent) {
    Bundle initialLastState  = new Bundle();
    Bundle initialState      = new Bundle();

    // App properties
    initialLastState.putString("cache.app.version", "\"3.2.17\"");
    // These values are quoted like the version above, so each has the form of a JSON string
    // literal; for example, release 9 is stored as "\"9\"".
    initialLastState.putString("cache.app.osVersion", '"' + Build.VERSION.RELEASE + '"');
    initialLastState.putString("cache.intl.selectedLanguage", '"' + Locale.getDefault().getLanguage() + '"');

    // Persisted state
    Map<String, String> entries = Store.getAsMap(context);
    Set set = entries.entrySet();
    Iterator iterator = set.iterator();

    while(iterator.hasNext()) {
      Map.Entry mentry = (Map.Entry) iterator.next();
      initialLastState.putString( (String) mentry.getKey(), (String) mentry.getValue());
    }


    // Pull params extra
    try {
      // Any failure while reading, decoding or parsing this extra is caught below and only logged.
      // Keys copied into the bundle before the failure stay.
      String urlStringParam = intent.getStringExtra("params");
      String decoded = URLDecoder.decode(urlStringParam, "UTF-8");

      JSONObject json = new JSONObject(decoded);
      Iterator<String> keys = json.keys();

      while (keys.hasNext()) {
          String key = keys.next();
          // Params are applied last, so they override both persisted and built-in keys. Every
          // value is quoted: {"screen":"home","n":5} gives "\"home\"" and "\"5\"".
          initialLastState.putString(key, '"' + json.get(key).toString() + '"');
      }
    } catch (Exception e) {
      Log.d("error", e.toString());
    }

    // The result holds a single entry. All state sits one level down under "initialState".
    initialState.putBundle("initialState", initialLastState);

    return initialState;
  }

  /**
   * Return the Facebook callback manager
   *
   * @return Facebook callback manager
   */
  protected static CallbackManager getCallbackManager() {
    return callbackManager;
  }

  /**
   * Return the permission package of the last createPackages call
   *
   * @return Permission package
   */
  protected static PermissionManager.PermissionManagerPackage getPermissionPackage() {
    return permissionPackage;
  }

  /**
   * Initialize the package list
   *
   * @return List of packages
   */
  public static List<ReactPackage> createPackages(ReactApplication reactApplication) {
    // These are new instances on each call. The static fields then refer to the packages in the
    // newest list, and getPermissionPackage returns that one.
    imagePickerPackage = new ImagePickerPackage();
    permissionPackage = new PermissionManager.PermissionManagerPackage();

    // Arrays.asList gives a fixed-size list, so callers cannot add or remove packages. The three
    // background packages receive null as their constructor argument.
    return Arrays.asList(
            new MainReactPackage(),
            new ReactVideoPackage(),
            new RNFSPackage(),
            new Store.StorePackage(),
            new ImageUtils.ImageUtilsPackage(),
            new MainPackage(),
            new S3UploadManager.S3UploadPackage(),
            new MapsPackage(),
            new VectorIconsPackage(),
            new DiskManager.DiskManagerPackage(),
            new ReactNativePushNotificationPackage(),
            new GeofenceManager.GeofencePackage(),
            new BackgroundFetchManager.BackgroundFetchPackage(null),
            new BackgroundMissionSubmissionManager.BackgroundMissionSubmissionPackage(null),
            imagePickerPackage,
            new me.nucleartux.date.ReactDatePackage(),
            new OrientationPackage(),
            permissionPackage,
            new RNCameraPackage(),
            new LinearGradientPackage(),
            new BlurViewPackage(),
            new FIRMessagingPackage(),
            new FirebaseAnalyticsModule.FirebaseAnalyticsPackage(),
            new RNSentryPackage(reactApplication),
            new ImageLibraryBrowser.ImageLibraryBrowserPackage(),
            new StartWebBrowserActivity.StartWebBrowserActivityPackage(),
            new BackgroundManager.BackgroundManagerPackage(null),
            new FBSDKPackage(callbackManager),
            new RNFirebasePackage(),
            new RNFirebaseRemoteConfigPackage(),
            new BatchPush.BatchPushPackage(),
            new AdjustPackage(),
            new SplashScreenReactPackage()
    );
  }

}
