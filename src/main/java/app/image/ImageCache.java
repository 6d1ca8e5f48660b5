/*
 * Declares a string-keyed Bitmap store with get, put and two int counts.
 */
package app.image;

import android.graphics.Bitmap;

public interface ImageCache {
  Bitmap get(String key);

  int hitCount();

  void put(String key, Bitmap bitmap);

  int size();
}
