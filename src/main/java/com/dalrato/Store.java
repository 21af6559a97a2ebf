package com.dalrato;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store backed by Android's SharedPreferences
 */
public class Store extends ReactContextBaseJavaModule {

  // Shared preference name
  static String name = "settings";

  /**
   * Same preferences file as get(), which other classes read through getAsMap.
   */
  private SharedPreferences mUserPreference;

  public Store(ReactApplicationContext reactContext) {
    super(reactContext);

    mUserPreference = get(reactContext);
  }

  @Override
  public String getName() {
    return "StoreManager";
  }

  /**
   * Get the Shared Preferences
   *
   * @param context Context
   * @return Shared Preferences
   */
  static SharedPreferences get(Context context) {
    // MODE_PRIVATE keeps the file readable only by this app.
    return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * Get the Shared Preferences as Map
   *
   * @param context Context
   * @return stored values by key
   */
  static Map<String, String> getAsMap(Context context) {
    Map<String, String> entries = new HashMap<>();
    // getAll's map must not be modified, so it is copied. The cast assumes every stored value is a
    // String, and a value of another type fails only when it is read.
    Map<String, String> storedEntries = new HashMap<String, String>((Map<String, String>) Store.get(context).getAll());

    for (Map.Entry<String, String> entry : storedEntries.entrySet()) {
      // The value is copied unchanged.
      String value = entry.getValue();
      entries.put(entry.getKey(), value);
    }

    return entries;
  }

  /**
   * Persist the given values; an empty value removes its key
   *
   * @param values values by key
   */
  @ReactMethod
  public void setValues(ReadableMap values) {
    ReadableMapKeySetIterator iterator = values.keySetIterator();


    SharedPreferences.Editor editor = mUserPreference.edit();

    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      String value = values.getString(key);

      // An empty or null value removes the key instead of storing it. Removal is queued only for
      // keys that exist.
      if (value != null && value.length() > 0 ) {
        editor.putString(key, value);
      } else if (mUserPreference.contains(key)) {
        editor.remove(key);
      }
    }

    // apply updates the in-memory preferences at once and writes to disk in the background.
    editor.apply();
  }

  /**
   * Bring SharedPreferences to the JS callback
   *
   * @param callback
   */
  @ReactMethod
  public void getUpdatedStateFromSharedPreferences(Callback callback, Callback error) {
    try {
      Bundle persistedState  = new Bundle();

      Map<String, String> entries = getAsMap(this.getReactApplicationContext());

      for (Map.Entry<String, String> entry : entries.entrySet()) {
        persistedState.putString(entry.getKey(), entry.getValue());
      }

      // Keys become a flat JS object with string values.
      WritableMap writableMap = Arguments.fromBundle(persistedState);

      callback.invoke(writableMap);
    } catch (Exception e) {
      error.invoke("Could not retrieve state " + e.toString());
    }
  }

  static class StorePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
      final List<NativeModule> modules = new ArrayList<>();

      modules.add(new Store(reactContext));

      return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
      return Collections.emptyList();
    }
  }
}
