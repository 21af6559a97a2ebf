// Stand-in for Play services' ResultCallback (see README: Play services run in an app of their own on a device).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
  void onResult(R result);
}
