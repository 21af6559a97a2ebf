// Stand-in for Play services' Geofence (see README: Play services run in an app of their own on a device).
package com.google.android.gms.location;

public final class Geofence {
  public static final int GEOFENCE_TRANSITION_ENTER = 1;
  public static final long NEVER_EXPIRE = -1L;

  private final String mRequestId;
  final double latitude;
  final double longitude;
  final float radius;

  private Geofence(Builder builder) {
    mRequestId = builder.mRequestId;
    latitude = builder.mLatitude;
    longitude = builder.mLongitude;
    radius = builder.mRadius;
  }

  public String getRequestId() {
    return mRequestId;
  }

  public static final class Builder {
    private String mRequestId;
    private double mLatitude;
    private double mLongitude;
    private float mRadius;

    public Builder setRequestId(String requestId) {
      mRequestId = requestId;
      return this;
    }

    public Builder setCircularRegion(double latitude, double longitude, float radius) {
      mLatitude = latitude;
      mLongitude = longitude;
      mRadius = radius;
      return this;
    }

    /** Geofences here last until they are removed. */
    public Builder setExpirationDuration(long durationMillis) {
      return this;
    }

    /** Only entering is played here. */
    public Builder setTransitionTypes(int transitionTypes) {
      return this;
    }

    public Geofence build() {
      return new Geofence(this);
    }
  }
}
