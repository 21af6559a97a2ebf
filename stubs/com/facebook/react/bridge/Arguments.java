// Stand-in for React Native's Arguments (see README: React Native doesn't run on the JVM).
// Bundles and maps convert as in React Native: numbers become doubles, nested ones nest.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableMap fromBundle(Bundle bundle) {
    WritableNativeMap map = new WritableNativeMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof Bundle) {
        value = fromBundle((Bundle) value);
      } else if (value instanceof Number) {
        value = ((Number) value).doubleValue();
      }
      map.put(key, value);
    }
    return map;
  }

  public static Bundle toBundle(ReadableMap readableMap) {
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : readableMap.toHashMap().entrySet()) {
      Object value = entry.getValue();
      if (value instanceof Number) {
        bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
      } else if (value instanceof Boolean) {
        bundle.putBoolean(entry.getKey(), (Boolean) value);
      } else if (value instanceof ReadableMap) {
        bundle.putBundle(entry.getKey(), toBundle((ReadableMap) value));
      } else {
        bundle.putString(entry.getKey(), (String) value);
      }
    }
    return bundle;
  }
}
