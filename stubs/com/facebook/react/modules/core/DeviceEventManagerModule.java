// Stand-in for React Native's DeviceEventManagerModule (see README: React Native doesn't run on
// the JVM). ReactContext.getJSModule answers with an emitter that keeps each event.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
