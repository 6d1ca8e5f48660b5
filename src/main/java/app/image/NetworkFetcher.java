/*
 * Declares one blocking call that maps an OkHttp Request to a Response or throws IOException.
 */
package app.image;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface NetworkFetcher {
  Response fetch(Request request) throws IOException;
}
