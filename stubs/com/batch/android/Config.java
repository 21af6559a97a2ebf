// Stand-in for the Batch push SDK's Config (see README: the SDK isn't served here).
package com.batch.android;

public final class Config {
  final String apiKey;

  public Config(String apiKey) {
    this.apiKey = apiKey;
  }
}
