// Stand-in for Play services' PendingResult (see README: Play services run in an app of their own on a device).
// The call has ended when it is made, so the callback gets the result at once.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
  private final R mResult;

  public PendingResult(R result) {
    mResult = result;
  }

  public void setResultCallback(ResultCallback<? super R> callback) {
    callback.onResult(mResult);
  }
}
