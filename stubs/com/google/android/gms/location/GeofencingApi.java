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

  static synchronized Map<Geofence, PendingIntent> registered(Context context) {
    return sRegistered.computeIfAbsent(context, key -> new LinkedHashMap<>());
  }

  public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
    if (!client.isConnected()) {
      throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
    List<String> requestIds = new ArrayList<>();
    for (Geofence geofence : request.getGeofences()) {
      requestIds.add(geofence.getRequestId());
    }
    removeGeofences(client, requestIds);
    for (Geofence geofence : request.getGeofences()) {
      registered(client.getContext()).put(geofence, pendingIntent);
    }
    return new PendingResult<>(new Status(0));
  }

  public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
    if (!client.isConnected()) {
      throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
    registered(client.getContext()).values().removeIf(pendingIntent::equals);
    return new PendingResult<>(new Status(0));
  }

  public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
    if (!client.isConnected()) {
      throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
    registered(client.getContext()).keySet().removeIf(geofence -> requestIds.contains(geofence.getRequestId()));
    return new PendingResult<>(new Status(0));
  }
}
