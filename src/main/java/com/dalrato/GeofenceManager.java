/*
 * Registers circular geofences with Play services and forwards matching broadcasts to JS as
 * "geofenceDidEnter" events. The constructor registers the lifecycle listener, builds the
 * GoogleApiClient and starts it connecting, then registers a receiver that accepts only broadcasts
 * from senders holding GEOFENCING_PERMISSION. Transitions are delivered to
 * GeofenceTransitionsIntentService through a service PendingIntent, and each broadcast the
 * receiver gets reaches JS with its "identifier" extra. setGeofence, removeGeofence and
 * clearAllGeofences go through connectedClient, which blocks until the client is connected. Their
 * results land in onResult. The client disconnects on host pause and reconnects on resume.
 */
package com.dalrato;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofenceManager extends ReactContextBaseJavaModule implements LifecycleEventListener,
         GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
         ResultCallback<Status> {

    protected static final String TAG = "Geofence";
    // Signature-level, declared in the manifest: only this app's own broadcasts reach the receiver.
    static final String GEOFENCING_PERMISSION = "com.dalrato.pro.permission.GEOFENCING";

    /**
     * Static, and reassigned by every new module instance.
     */
    public static BroadcastReceiver mReceiver;

    protected GoogleApiClient mGoogleApiClient;
    /**
     * Static; nothing in this file assigns it, so getGeofencePendingIntent builds a new
     * PendingIntent on each call.
     */
    private static PendingIntent mGeofencePendingIntent = null;
    private ReactApplicationContext mReactContext;

    /**
     * Unlike most modules here, it registers the lifecycle listener in the constructor, so
     * onHostResume and onHostPause can reach the client from the start.
     */
    public GeofenceManager(ReactApplicationContext reactContext) {
        super(reactContext);

        mReactContext = reactContext;
        reactContext.addLifecycleEventListener(this);
        buildGoogleApiClient();
        setupGeofencingReceiver();
    }

    private PendingIntent getGeofencePendingIntent() {
        if (GeofenceManager.mGeofencePendingIntent != null) {
            return GeofenceManager.mGeofencePendingIntent;
        }

        Intent intent = new Intent(getReactApplicationContext(), GeofenceTransitionsIntentService.class);
        // The same service intent and request code 0 give a PendingIntent equal to earlier ones,
        // which lets clearAllGeofences remove fences added by setGeofence.
        return PendingIntent.getService(getReactApplicationContext().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void sendEvent(String eventName, Object params) {
        mReactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }

    private void setupGeofencingReceiver() {
        IntentFilter filter = new IntentFilter("com.mobeye.geofencing");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Geofencing BroadcastReceiver");
                WritableMap params = Arguments.createMap();
                // Only the identifier extra is forwarded to JS.
                params.putString("identifier", intent.getExtras().getString("identifier"));
                sendEvent("geofenceDidEnter", params);
                abortBroadcast();
            }
        };

        // Senders lacking the permission are not delivered; the null handler makes onReceive run
        // on the main thread.
        mReactContext.registerReceiver(mReceiver, filter, GEOFENCING_PERMISSION, null);
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(
            getReactApplicationContext().getApplicationContext())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
        // connect returns at once; the callbacks below only log the outcome.
        mGoogleApiClient.connect();
    }

    /** connect() only begins connecting, and Play services take calls on a connected client alone. */
    private GoogleApiClient connectedClient() {
        if (!mGoogleApiClient.isConnected()) {
            // blockingConnect waits on the calling thread and may not be used on the main thread;
            // React methods run off it. If connecting fails, the unconnected client is still
            // returned.
            mGoogleApiClient.blockingConnect();
        }
        return mGoogleApiClient;
    }

    @ReactMethod
    public void clearAllGeofences() {
        // Removes every geofence tied to this PendingIntent, which covers every fence added by
        // setGeofence.
        LocationServices.GeofencingApi.removeGeofences(
            connectedClient(),
            getGeofencePendingIntent()
        ).setResultCallback(this);
    }

    @Override
    public String getName() {
        return "GeofenceManager";
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onHostDestroy() {
    }

    @Override
    public void onHostPause() {
        // After a pause, the next geofence call reconnects through blockingConnect in
        // connectedClient.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onHostResume() {
        mGoogleApiClient.connect();
    }

    @Override
    public void onResult(Status status) {
        // Handles results of adds and removes alike; success logs the same message for both,
        // failure logs the status code.
        if (status.isSuccess()) {
            Log.d(TAG, "geofence set");
        } else {
            Log.e(TAG, String.valueOf(status.getStatusCode()));
        }
    }

    @ReactMethod
    public void removeGeofence(String identifier) {
        // Removes by request id, which is the identifier passed to setGeofence.
        LocationServices.GeofencingApi.removeGeofences(
            connectedClient(),
            Collections.singletonList(identifier)
        ).setResultCallback(this);
    }

    @ReactMethod
    public void setGeofence(ReadableMap data) {

        // Expects identifier, coords.latitude, coords.longitude and radius in metres; e.g. radius
        // 100 around (48.85, 2.35) gives a 100-metre circle that never expires and fires on entry
        // only.
        Geofence geofence = new Geofence.Builder()
            .setRequestId(data.getString("identifier"))
            .setCircularRegion(
                data.getMap("coords").getDouble("latitude"),
                data.getMap("coords").getDouble("longitude"),
                data.getInt("radius"))
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
            .build();

        List<Geofence> geofenceList = new ArrayList<>();
        geofenceList.add(geofence);
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER fires at once if the device is already inside the circle when it
        // is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        GeofencingRequest geofencingRequest = builder.build();
        // Each call adds one fence to the same PendingIntent, so fences from separate calls
        // accumulate until removed.
        LocationServices.GeofencingApi.addGeofences(
            connectedClient(),
            geofencingRequest,
            getGeofencePendingIntent()
        ).setResultCallback(this);
    }

    static class GeofencePackage implements ReactPackage {

        @Override
        public List<NativeModule> createNativeModules(
                ReactApplicationContext reactContext) {
                    List<NativeModule> modules = new ArrayList<>();

                    // One module per React context; each one builds its own client and registers
                    // its own receiver.
                    modules.add(new GeofenceManager(reactContext));
                    return modules;
                }

        @Override
        public List<ViewManager> createViewManagers(
                ReactApplicationContext reactContext) {
                    return Collections.emptyList();
                }
    }
}
