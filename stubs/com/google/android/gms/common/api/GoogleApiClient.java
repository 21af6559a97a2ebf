// Stand-in for Play services' GoogleApiClient (see README: Play services run in an app of their own on a device).
// connect connects at once and tells the connection callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
  private final Context mContext;
  private final List<ConnectionCallbacks> mConnectionCallbacks;
  private boolean mConnected;

  private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
    mContext = context.getApplicationContext();
    mConnectionCallbacks = connectionCallbacks;
  }

  public Context getContext() {
    return mContext;
  }

  public boolean isConnected() {
    return mConnected;
  }

  public void connect() {
    if (!mConnected) {
      mConnected = true;
      for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
        callbacks.onConnected(null);
      }
    }
  }

  public void disconnect() {
    mConnected = false;
  }

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static final class Builder {
    private final Context mContext;
    private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();

    public Builder(Context context) {
      mContext = context;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      mConnectionCallbacks.add(callbacks);
      return this;
    }

    /** Connecting here never fails, so the listener is never called. */
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public Builder addApi(Object api) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(mContext, mConnectionCallbacks);
    }
  }
}
