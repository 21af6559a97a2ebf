// Stand-in for the AWS SDK's AmazonS3Exception (see README: S3 and Cognito are cloud services that can't be reached here).
package com.amazonaws.services.s3.model;

public class AmazonS3Exception extends RuntimeException {
  private final int mStatusCode;

  public AmazonS3Exception(String message, int statusCode) {
    super(message);
    mStatusCode = statusCode;
  }

  public int getStatusCode() {
    return mStatusCode;
  }
}
