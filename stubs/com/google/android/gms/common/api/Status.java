// Stand-in for Play services' Status (see README: Play services run in an app of their own on a device).
package com.google.android.gms.common.api;

public final class Status {
  private final int mStatusCode;

  public Status(int statusCode) {
    mStatusCode = statusCode;
  }

  public boolean isSuccess() {
    return mStatusCode <= 0;
  }

  public int getStatusCode() {
    return mStatusCode;
  }
}
