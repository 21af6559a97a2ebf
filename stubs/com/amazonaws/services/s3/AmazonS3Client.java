// Stand-in for the AWS SDK's AmazonS3Client (see README: S3 and Cognito are cloud services that can't be reached here).
// Buckets are folders, and objects files, under the folder that the system property "s3.root"
// names (by default s3 under java.io.tmpdir).
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.AmazonS3Exception;

import java.io.File;

public class AmazonS3Client implements AmazonS3 {
  public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
  }

  @Override
  public boolean doesObjectExist(String bucketName, String objectName) {
    return getObjectFile(bucketName, objectName).isFile();
  }

  @Override
  public File getObjectFile(String bucketName, String objectName) {
    File bucket = new File(System.getProperty("s3.root", new File(System.getProperty("java.io.tmpdir"), "s3").getPath()), bucketName);
    if (!bucket.isDirectory()) {
      throw new AmazonS3Exception("The specified bucket does not exist: " + bucketName, 404);
    }
    return new File(bucket, objectName);
  }
}
