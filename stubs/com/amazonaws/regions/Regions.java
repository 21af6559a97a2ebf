// Stand-in for the AWS SDK's Regions (see README: S3 and Cognito are cloud services that can't be reached here).
package com.amazonaws.regions;

public enum Regions {
  EU_WEST_1
}
