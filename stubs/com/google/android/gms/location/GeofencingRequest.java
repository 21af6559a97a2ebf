// Stand-in for Play services' GeofencingRequest (see README: Play services run in an app of their own on a device).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
  public static final int INITIAL_TRIGGER_ENTER = 1;

  private final List<Geofence> mGeofences;

  private GeofencingRequest(List<Geofence> geofences) {
    mGeofences = geofences;
  }

  public List<Geofence> getGeofences() {
    return mGeofences;
  }

  public static final class Builder {
    private final List<Geofence> mGeofences = new ArrayList<>();

    /** The device tells of a geofence when it next enters it, inside or not when it was added. */
    public Builder setInitialTrigger(int initialTrigger) {
      return this;
    }

    public Builder addGeofences(List<Geofence> geofences) {
      mGeofences.addAll(geofences);
      return this;
    }

    public GeofencingRequest build() {
      return new GeofencingRequest(mGeofences);
    }
  }
}
