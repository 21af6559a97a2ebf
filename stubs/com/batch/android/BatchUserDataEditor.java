// Stand-in for the Batch push SDK's user data editor (see README: the SDK isn't served here).
// save logs the identifier and the attributes that this editor was given.
package com.batch.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class BatchUserDataEditor {
  private final Map<String, String> attributes = new TreeMap<>();
  private boolean identifierSet;
  private String identifier;

  public BatchUserDataEditor setIdentifier(String identifier) {
    this.identifier = identifier;
    identifierSet = true;
    return this;
  }

  public BatchUserDataEditor setAttribute(String key, String value) {
    attributes.put(key, value);
    return this;
  }

  public void save() {
    Log.i(Batch.TAG, "save" + (identifierSet ? " identifier=" + identifier : "") + " attributes=" + attributes);
  }
}
