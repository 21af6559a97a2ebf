/*
 * Forwards analytics calls from JS to the FirebaseAnalytics instance obtained once in the
 * constructor. logEvent converts the ReadableMap parameters to a Bundle, and setUserId and
 * setUserProperty pass their values straight through. setScreenName runs on the UI thread with the
 * current activity and drops the call when there is none. The lifecycle listener is registered in
 * initialize, but its callbacks are empty.
 */
package com.dalrato;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalyticsModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = FirebaseAnalyticsModule.class.getCanonicalName();
    private ReactApplicationContext mReactContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.d(TAG, "constructor");
        mReactContext = reactContext;
        // getInstance returns the app-wide instance, so every module shares the same analytics
        // state.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mReactContext);
    }

    @Override
    public String getName() {
        return "FirebaseAnalyticsModule";
    }

    @Override
    public void initialize() {
        getReactApplicationContext().addLifecycleEventListener(this);
    }

    @Override
    public void onHostDestroy() {}

    @Override
    public void onHostPause() {}

    @Override
    public void onHostResume() {}

    @ReactMethod
    public void logEvent(String event, ReadableMap parameters) {
        // Arguments.toBundle turns nested maps and arrays in the parameters into nested Bundles
        // and lists.
        mFirebaseAnalytics.logEvent(event, Arguments.toBundle(parameters));
    }

    @ReactMethod
    public void setScreenName(final String screenName, final String screenClassOverride) {
        // Read once and captured, so the runnable reports the activity current when JS made the
        // call.
        final Activity activity = getCurrentActivity();
        // With no current activity the screen name is silently dropped.
        if (activity != null) {
            // Firebase takes the current screen only on the main thread, not on React's.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFirebaseAnalytics.setCurrentScreen(
                            activity,
                            screenName,
                            screenClassOverride
                    );
                }
            });
        }
    }

    @ReactMethod
    public void setUserId(String id) {
        // Applies to every event logged after this call.
        mFirebaseAnalytics.setUserId(id);
    }

    @ReactMethod
    public void setUserProperty(String key, String value) {
        // Key and value go to Firebase unchanged.
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    static class FirebaseAnalyticsPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(
                ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();

            modules.add(new FirebaseAnalyticsModule(reactContext));
            return modules;
        }

        @Override
        public List<ViewManager> createViewManagers(
                ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }
}
