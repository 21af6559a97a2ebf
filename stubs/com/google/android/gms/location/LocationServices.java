// Stand-in for Play services' LocationServices (see README: Play services run in an app of their own on a device).
package com.google.android.gms.location;

public final class LocationServices {
  public static final Object API = new Object();
  public static final GeofencingApi GeofencingApi = new GeofencingApi();
  public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
