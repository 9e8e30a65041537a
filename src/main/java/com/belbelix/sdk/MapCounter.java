/*
 * Counts per string key: inc starts an unseen key at 0 before adding one, so its first call
 * returns 1, while get returns null for unseen keys.
 */
package com.belbelix.sdk;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class MapCounter {
  private HashMap<String, Integer> _map = new HashMap<>();

  public Integer get(@NonNull String key) {
    return _map.get(key);
  }

  public Integer inc(@NonNull String key) {
    if (!_map.containsKey(key)) reset(key);
    _map.put(key, _map.get(key) + 1);
    return get(key);
  }

  public void reset(@NonNull String key) {
    _map.put(key, 0);
  }
}
