/*
 * Turns the start intent's extras into the config for the "backgroundAndroid" headless JS task.
 * The "type" extra becomes backgroundType, a geofencing type also carries identifier, and
 * initialProps comes from AppPackageList.buildInitialState. When the intent has no extras it
 * returns null, so no task is configured.
 */
package com.dalrato;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class BackgroundService extends HeadlessJsTaskService {

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        // Getting the instance manager makes the host create it if it has none yet; the return
        // value is not needed.
        getReactNativeHost().getReactInstanceManager();
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        WritableMap config = new WritableNativeMap();

        config.putString("backgroundType", extras.getString("type"));

        if ("geofencing".equals(extras.getString("type"))) {
          config.putString("identifier", extras.getString("identifier"));
        }

        config.putMap("initialProps", Arguments.fromBundle(AppPackageList.buildInitialState(getApplicationContext(), null)));

        // Timeout of 180,000 ms (3 minutes); false keeps the task from running while the app is in
        // the foreground.
        return new HeadlessJsTaskConfig("backgroundAndroid", config, 1000 * 60 * 3, false);
    }
}
