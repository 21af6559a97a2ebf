// Stand-in for React Native's ViewManager (see README: React Native doesn't run on the JVM).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
