// Stand-in for Play services' GeofencingEvent (see README: Play services run in an app of their own on a device).
// It reads back the event that FusedLocationProviderApi.setMockLocation puts in the intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
  static final String EXTRA_ERROR_CODE = "gms.location.error_code";
  static final String EXTRA_TRANSITION = "gms.location.transition";
  static final String EXTRA_REQUEST_IDS = "gms.location.request_ids";

  private final int mErrorCode;
  private final int mTransition;
  private final List<Geofence> mTriggeringGeofences = new ArrayList<>();

  private GeofencingEvent(Intent intent) {
    mErrorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    mTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
    List<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
    if (requestIds != null) {
      for (String requestId : requestIds) {
        mTriggeringGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
      }
    }
  }

  public static GeofencingEvent fromIntent(Intent intent) {
    return new GeofencingEvent(intent);
  }

  public boolean hasError() {
    return mErrorCode != -1;
  }

  public int getErrorCode() {
    return mErrorCode;
  }

  public int getGeofenceTransition() {
    return mTransition;
  }

  public List<Geofence> getTriggeringGeofences() {
    return mTriggeringGeofences;
  }
}
