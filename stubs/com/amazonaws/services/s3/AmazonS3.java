// Stand-in for the AWS SDK's AmazonS3 (see README: S3 and Cognito are cloud services that can't be reached here).
package com.amazonaws.services.s3;

import java.io.File;

public interface AmazonS3 {
  boolean doesObjectExist(String bucketName, String objectName);

  /** Where this stand-in keeps the object; a missing bucket throws AmazonS3Exception 404. */
  File getObjectFile(String bucketName, String objectName);
}
