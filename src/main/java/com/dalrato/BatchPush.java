/*
 * Exposes Batch user editing and intent forwarding to JS. loginUser sets the custom identifier,
 * logoutUser clears it with null, and setAttribute stores a string attribute; each builds a fresh
 * editor and saves at once. The module listens for activity events so that new intents reach Batch
 * together with the current activity; activity results are ignored. refreshToken and
 * registerForRemoteNotifications do nothing, and requestNotificationAuthorization throws
 * UnsupportedOperationException on every call.
 */
package com.dalrato;

import android.app.Activity;
import android.content.Intent;

import com.batch.android.Batch;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class BatchPush extends ReactContextBaseJavaModule implements ActivityEventListener {

    public BatchPush(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering in the constructor is what makes onNewIntent below get called for this
        // module.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "BatchPush";
    }

    @ReactMethod
    public void loginUser(String identifier) {
        Batch.User.editor().setIdentifier(identifier).save();
    }

    @ReactMethod
    public void logoutUser() {
        // Saving a null identifier removes the one set by loginUser.
        Batch.User.editor().setIdentifier(null).save();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Passes the activity current at the moment the intent arrives; it can be null when no
        // activity is attached.
        Batch.onNewIntent(this.getCurrentActivity(), intent);
    }

    @ReactMethod
    public void refreshToken() {

    }

    @ReactMethod
    public void registerForRemoteNotifications() {

    }

    @ReactMethod
    public void requestNotificationAuthorization() {
        throw new UnsupportedOperationException("Not implemented on Android \u00af\\_(\u30c4)_/\u00af");
    }

    @ReactMethod
    public void setAttribute(String name, String data) {
        // Each call builds and saves its own editor, so attributes set by separate calls are saved
        // separately.
        Batch.User.editor().setAttribute(name, data).save();
    }

    static class BatchPushPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();

            modules.add(new BatchPush(reactContext));

            return modules;
        }

        @Override
        public List<ViewManager> createViewManagers(
                ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }
}
