// Stand-in for the AWS SDK's CognitoCachingCredentialsProvider (see README: S3 and Cognito are cloud services that can't be reached here).
// The local buckets of AmazonS3Client need no credentials.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
  public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
  }
}
