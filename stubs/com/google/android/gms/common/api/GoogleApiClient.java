// Stand-in for Play services' GoogleApiClient (see README: Play services run in an app of their own on a device).
// connect begins connecting: the client is connected, and the connection callbacks told, once the
// main thread gets to it. blockingConnect connects at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
  private final Context mContext;
  private final List<ConnectionCallbacks> mConnectionCallbacks;
  private boolean mConnected;
  private boolean mConnecting;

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
    mConnecting = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (mConnecting) {
        blockingConnect();
      }
    });
  }

  public ConnectionResult blockingConnect() {
    mConnecting = false;
    if (!mConnected) {
      mConnected = true;
      for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
        callbacks.onConnected(null);
      }
    }
    return new ConnectionResult(0);
  }

  public void disconnect() {
    mConnecting = false;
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
