/*
 * Lets JavaScript open the system image picker and get the chosen image back through a callback.
 * pickImage launches an ACTION_PICK intent for any image type under a fixed request code and
 * stores the callback. The module registers itself as an activity event listener when it is built,
 * so onActivityResult sees the picker's result, matches the request code and invokes the stored
 * callback.
 */
package com.dalrato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ImageLibraryBrowser extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Tells the picker's result apart from the results of other activities that reach the same
     * listener.
     */
    private static final int IMAGE_PICK_REQUEST_CODE = 42;
    private Callback mOnImageSelected;
    private ReactApplicationContext mReactContext;

    public ImageLibraryBrowser(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        reactContext.addActivityEventListener(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and so are results that arrive before any
        // pickImage call.
        if (requestCode != IMAGE_PICK_REQUEST_CODE || mOnImageSelected == null) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // The picked item's URI is passed as a string. A cancel passes no argument, and
                // any other result code invokes nothing.
                mOnImageSelected.invoke(data.getDataString());
                break;
            }
            case Activity.RESULT_CANCELED: {
                mOnImageSelected.invoke();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        //kept empty for now
    }

    @Override
    public String getName() {
        return "ImageLibraryBrowser";
    }

    @ReactMethod
    public void pickImage(Callback onImageSelected) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        mReactContext.startActivityForResult(intent, IMAGE_PICK_REQUEST_CODE, new Bundle());
        mOnImageSelected = onImageSelected;
    }

    /**
     * Exposes only this module and no view managers.
     */
    static class ImageLibraryBrowserPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();
            modules.add(new ImageLibraryBrowser(reactContext));
            return modules;
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }
}
