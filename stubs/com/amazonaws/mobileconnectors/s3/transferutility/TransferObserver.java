// Stand-in for the AWS SDK's TransferObserver (see README: S3 and Cognito are cloud services that can't be reached here).
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
  private final int mId;
  private final String mKey;
  private volatile TransferListener mTransferListener;

  TransferObserver(int id, String key) {
    mId = id;
    mKey = key;
  }

  public int getId() {
    return mId;
  }

  public String getKey() {
    return mKey;
  }

  public void setTransferListener(TransferListener listener) {
    mTransferListener = listener;
  }

  TransferListener getTransferListener() {
    return mTransferListener;
  }
}
