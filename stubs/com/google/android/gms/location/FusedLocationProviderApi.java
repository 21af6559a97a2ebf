// Stand-in for Play services' FusedLocationProviderApi (see README: Play services run in an app of their own on a device).
// setMockLocation plays the device's part: each registered geofence whose circle holds the
// location gets its PendingIntent sent with an ENTER event.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
  public PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) {
    Map<Geofence, PendingIntent> registered = new LinkedHashMap<>(GeofencingApi.registered(client));
    for (Map.Entry<Geofence, PendingIntent> entry : registered.entrySet()) {
      Geofence geofence = entry.getKey();
      float[] distance = new float[1];
      Location.distanceBetween(geofence.latitude, geofence.longitude, location.getLatitude(), location.getLongitude(), distance);
      if (distance[0] <= geofence.radius) {
        Intent event = new Intent()
            .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
            .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Collections.singletonList(geofence.getRequestId())));
        try {
          entry.getValue().send(client.getContext(), 0, event);
        } catch (PendingIntent.CanceledException e) {
          // Play services drop a geofence whose PendingIntent was cancelled.
          GeofencingApi.registered(client).remove(geofence);
        }
      }
    }
    return new PendingResult<>(new Status(0));
  }
}
