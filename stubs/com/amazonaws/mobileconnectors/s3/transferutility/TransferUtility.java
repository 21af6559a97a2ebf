// Stand-in for the AWS SDK's TransferUtility (see README: S3 and Cognito are cloud services that
// can't be reached here). Each transfer is recorded in the app's preferences. An upload is handed
// on through the main thread, as to the SDK's service, then copied into its bucket on a thread of
// its own; progress, state and errors reach the listener on the main thread. A transfer that an
// earlier run of the app left unfinished is PAUSED for the next TransferUtility, until resumed.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferUtility {
  private static final String RECORD = "transfer.";
  private final AmazonS3 mS3;
  private final SharedPreferences mTransfers;
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  private final Map<Integer, TransferObserver> mObservers = new HashMap<>();

  public TransferUtility(AmazonS3 s3, Context context) {
    mS3 = s3;
    mTransfers = context.getSharedPreferences("s3_transfers", Context.MODE_PRIVATE);
    for (int id : ids()) {
      TransferState state = TransferState.valueOf(record(id).optString("state"));
      if (state == TransferState.WAITING || state == TransferState.IN_PROGRESS) {
        setState(id, TransferState.PAUSED);
      }
    }
  }

  public TransferObserver upload(String bucket, String key, File file) {
    int id = mTransfers.getInt("nextId", 1);
    JSONObject record = new JSONObject();
    try {
      record.put("bucket", bucket).put("key", key).put("file", file.getAbsolutePath()).put("state", TransferState.WAITING);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    mTransfers.edit().putInt("nextId", id + 1).putString(RECORD + id, record.toString()).commit();
    final TransferObserver observer = new TransferObserver(id, key);
    mObservers.put(id, observer);
    mMainHandler.post(() -> {
      if (TransferState.WAITING.name().equals(record(id).optString("state"))) {
        start(observer);
      }
    });
    return observer;
  }

  /** Only uploads are recorded here. */
  public List<TransferObserver> getTransfersWithTypeAndState(TransferType type, TransferState state) {
    List<TransferObserver> observers = new ArrayList<>();
    for (int id : ids()) {
      if (state.name().equals(record(id).optString("state"))) {
        observers.add(observer(id));
      }
    }
    return observers;
  }

  public TransferObserver resume(int id) {
    TransferObserver observer = observer(id);
    if (TransferState.PAUSED.name().equals(record(id).optString("state"))) {
      start(observer);
    }
    return observer;
  }

  /** The observer that this TransferUtility handed out for the transfer, whose listener it tells. */
  private TransferObserver observer(int id) {
    return mObservers.computeIfAbsent(id, key -> new TransferObserver(id, record(id).optString("key")));
  }

  private List<Integer> ids() {
    List<Integer> ids = new ArrayList<>();
    for (String name : mTransfers.getAll().keySet()) {
      if (name.startsWith(RECORD)) {
        ids.add(Integer.parseInt(name.substring(RECORD.length())));
      }
    }
    return ids;
  }

  private JSONObject record(int id) {
    try {
      return new JSONObject(mTransfers.getString(RECORD + id, "{}"));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private void setState(int id, TransferState state) {
    JSONObject record = record(id);
    try {
      record.put("state", state);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    mTransfers.edit().putString(RECORD + id, record.toString()).commit();
  }

  /** Reports to the observer's listener on the main thread, as the SDK does. */
  private void report(TransferObserver observer, TransferState state, Runnable event) {
    mMainHandler.post(() -> {
      if (state != null) {
        setState(observer.getId(), state);
      }
      TransferListener listener = observer.getTransferListener();
      if (listener != null) {
        event.run();
      }
    });
  }

  private void start(TransferObserver observer) {
    final int id = observer.getId();
    final JSONObject record = record(id);
    setState(id, TransferState.IN_PROGRESS);
    report(observer, null, () -> observer.getTransferListener().onStateChanged(id, TransferState.IN_PROGRESS));
    new Thread(() -> {
      File target = null;
      try {
        File source = new File(record.getString("file"));
        target = mS3.getObjectFile(record.getString("bucket"), record.getString("key"));
        target.getParentFile().mkdirs();
        final long total = source.length();
        long current = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
          byte[] buffer = new byte[8192];
          int read;
          while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            current += read;
            final long done = current;
            report(observer, null, () -> observer.getTransferListener().onProgressChanged(id, done, total));
          }
        }
        report(observer, TransferState.COMPLETED, () -> observer.getTransferListener().onStateChanged(id, TransferState.COMPLETED));
      } catch (Exception e) {
        if (target != null) {
          target.delete();
        }
        report(observer, TransferState.FAILED, () -> {
          observer.getTransferListener().onError(id, e);
          observer.getTransferListener().onStateChanged(id, TransferState.FAILED);
        });
      }
    }, "S3Transfer-" + id).start();
  }
}
