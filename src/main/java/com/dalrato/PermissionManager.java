/*
 * Exposes Android runtime permission checks and requests for camera, fine location and external
 * storage to JavaScript. Status checks answer at once through getAuthorizationStatus. A request
 * stores the JavaScript callback and asks the current activity. The answer comes later, when
 * MainActivity forwards grant results through PermissionManagerPackage to
 * handlePermissionsResults. Only one request callback is held, so a new request replaces one still
 * pending.
 */
package com.dalrato;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionManager extends ReactContextBaseJavaModule {
    private Context mContext;
    private Callback mRequestCallback;

    public PermissionManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * Reports true only when every permission in the array is granted, so the storage check needs
     * both read and write. On Marshmallow or later with no current activity, the callback is never
     * invoked.
     */
    private void getAuthorizationStatus(Callback cb, String[] permissions) {
        Activity activity = getCurrentActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Marshmallow, permissions are granted at install time.
            cb.invoke(true);
        } else if (activity != null) {
            Boolean arr[]=new Boolean[permissions.length];
            for (int i=0;i<permissions.length;i++) {
                arr[i]=ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED;
            }
            List<Boolean> l = Arrays.asList(arr);
            // Arrays.asList over Boolean objects lets contains(false) autobox the literal and
            // match any denied entry.
            if (l.contains(false))
                cb.invoke(false);
            else
                cb.invoke(true);
        }
    }

    /**
     * The callback is stored before the activity check, so with no activity it stays pending until
     * the next grant results arrive. Request code 1 is used for all three kinds of request.
     */
    private void requestAuthorization(Callback cb, String[] permissions) {
        mRequestCallback = cb;
        Activity activity = getCurrentActivity();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    @Override
    public String getName() {
        return "PermissionsManager";
    }

    @ReactMethod
    public void openSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        // NEW_TASK is needed because mContext is not an activity. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
        // list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);
    }

    @ReactMethod
    public void getCameraAuthorizationStatus(Callback cb) {
        String[] permissions = {Manifest.permission.CAMERA};
        getAuthorizationStatus(cb, permissions);
    }

    @ReactMethod
    public void getLocationAuthorizationStatus(Callback cb) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        getAuthorizationStatus(cb, permissions);
    }

    @ReactMethod
    public void getExternalStorageAuthorizationStatus(Callback cb) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        getAuthorizationStatus(cb, permissions);
    }

    @ReactMethod
    public void requestCameraAuthorization(Callback cb) {
        String[] permissions = {Manifest.permission.CAMERA};
        requestAuthorization(cb, permissions);
    }

    @ReactMethod
    public void requestLocationAuthorization(Callback cb) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        requestAuthorization(cb, permissions);
    }

    @ReactMethod
    public void requestExternalSorageAuthorization(Callback cb) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestAuthorization(cb, permissions);
    }

    /**
     * Every grant result must be granted, so for the storage pair a denied write reports false.
     * An empty array, such as a cancelled request, reports false. The callback is cleared so it
     * fires at most once.
     */
    public void handlePermissionsResults(int[] grantResults) {
        if (mRequestCallback == null) {
            return;
        }
        // For storage results {GRANTED, DENIED}, the flag is true after the first entry and false
        // after the second.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        mRequestCallback.invoke(granted);
        mRequestCallback = null;
    }

    static class PermissionManagerPackage implements ReactPackage {
        /**
         * Keeps the module it created so that MainActivity can reach it. createNativeModules must
         * run before handlePermissionsResults, and a later call replaces this reference with a new
         * module.
         */
        private PermissionManager permissionManager;

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();
            permissionManager = new PermissionManager(reactContext);
            modules.add(permissionManager);
            return modules;
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }

        void handlePermissionsResults(int[] grantResults) {
            permissionManager.handlePermissionsResults(grantResults);
        }
    }
}
