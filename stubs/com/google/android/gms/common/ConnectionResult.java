// Stand-in for Play services' ConnectionResult (see README: Play services run in an app of their own on a device).
package com.google.android.gms.common;

public final class ConnectionResult {
  private final int mErrorCode;

  public ConnectionResult(int errorCode) {
    mErrorCode = errorCode;
  }

  public int getErrorCode() {
    return mErrorCode;
  }
}
