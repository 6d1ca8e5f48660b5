package app.image;

import java.io.IOException;

import m2.x_2;
import m2.z_2;

public interface NetworkFetcher {
  /**
   * I/O failures are thrown as IOException, not returned as a result.
   */
  z_2 fetch(x_2 request) throws IOException;
}
