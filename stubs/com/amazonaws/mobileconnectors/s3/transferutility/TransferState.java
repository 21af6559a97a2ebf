// Stand-in for the AWS SDK's TransferState (see README: S3 and Cognito are cloud services that can't be reached here).
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
  WAITING, IN_PROGRESS, PAUSED, COMPLETED, FAILED
}
