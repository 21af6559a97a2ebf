// Stand-in for Play services' Status (see README: Play services run in an app of their own on a device).
package com.google.android.gms.common.api;

public final class Status {
  /** The code that Play services give when a call needs a connected client. */
  public static final int API_NOT_CONNECTED = 17;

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
