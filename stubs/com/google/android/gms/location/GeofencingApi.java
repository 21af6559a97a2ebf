// Stand-in for Play services' GeofencingApi (see README: Play services run in an app of their own on a device).
// It keeps the geofences of each app, with the PendingIntent that each was added with.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class GeofencingApi {
  private static final Map<Context, Map<Geofence, PendingIntent>> sRegistered = new WeakHashMap<>();

  /** The geofences of the client's app. Play services take calls on a connected client alone. */
  static synchronized Map<Geofence, PendingIntent> registered(GoogleApiClient client) {
    if (!client.isConnected()) {
      throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
    return sRegistered.computeIfAbsent(client.getContext(), key -> new LinkedHashMap<>());
  }

  public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
    Map<Geofence, PendingIntent> registered = registered(client);
    List<String> requestIds = new ArrayList<>();
    for (Geofence geofence : request.getGeofences()) {
      requestIds.add(geofence.getRequestId());
    }
    removeGeofences(client, requestIds);
    for (Geofence geofence : request.getGeofences()) {
      registered.put(geofence, pendingIntent);
    }
    return new PendingResult<>(new Status(0));
  }

  public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
    registered(client).values().removeIf(pendingIntent::equals);
    return new PendingResult<>(new Status(0));
  }

  public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
    registered(client).keySet().removeIf(geofence -> requestIds.contains(geofence.getRequestId()));
    return new PendingResult<>(new Status(0));
  }
}
