/*
 * Gives JavaScript one call, open, that turns a URL string into an ACTION_VIEW intent so Android
 * starts whichever app handles that URL. The nested package builds the module for a React context,
 * and JS reaches it by the name getName returns.
 */
package com.dalrato;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * React Native module that shows a URL in the browser.
 */
public class StartWebBrowserActivity extends ReactContextBaseJavaModule {

    public StartWebBrowserActivity(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS looks the module up by this exact string, and the tests fetch it through Host.module
        // under the same name, so renaming it breaks both.
        return "StartWebBrowserActivity";
    }

    @ReactMethod
    public void open(String url) {
        // NEW_TASK is required because the start comes from the application context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    /**
     * Each call makes a new module bound to the given context and adds no view managers.
     */
    static class StartWebBrowserActivityPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();
            modules.add(new StartWebBrowserActivity(reactContext));
            return modules;
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }
}
