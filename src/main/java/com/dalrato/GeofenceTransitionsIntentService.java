/*
 * Turns Play Services geofencing intents into app broadcasts. Each intent is read as a
 * GeofencingEvent on the IntentService worker thread. An event with an error is logged by its
 * numeric code and dropped. An enter transition is re-sent as an ordered broadcast that carries
 * the request ID of the triggering geofence.
 */
package com.dalrato;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceTransitionsIntentService extends IntentService {
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIS");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Retrieve the Geofencing intent
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Handling errors
        if ( geofencingEvent.hasError() ) {
            String errorMessage = String.valueOf(geofencingEvent.getErrorCode());
            Log.e("GeofenceTransitionsIS", errorMessage);
            return;
        }

        // Exit and dwell transitions fall to the else branch and are only logged.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Check if the transition type is of interest
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ) {

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            Geofence triggeringGeofence = geofencingEvent.getTriggeringGeofences().get(0);

            Log.d("GeofenceTransitionsIS", "we are near a geofence !");


            // Only the first triggering geofence is reported, so when one event covers several,
            // the other IDs are not broadcast. The null receiver permission lets any receiver
            // registered for this action get it.
            Intent gIntent = new Intent("com.mobeye.geofencing");
            Bundle b = new Bundle();
            b.putString("type", "geofencing");
            b.putString("identifier", triggeringGeofence.getRequestId());
            gIntent.putExtras(b);
            sendOrderedBroadcast(gIntent, null);

        } else {
            Log.e("GeofenceTransitionsIS", "error");
        }
    }
}
