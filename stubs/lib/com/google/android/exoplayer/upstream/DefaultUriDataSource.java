// Stand-in for ExoPlayer's default data source (com.google.android.exoplayer.upstream.DefaultUriDataSource):
// HTTP(S) through HttpURLConnection with the user agent, other schemes through the content resolver.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource {

  private final Context context;
  private final String userAgent;
  private volatile HttpURLConnection connection;
  private volatile InputStream stream;

  /**
   * The bandwidth meter is ignored, so transfers are never reported to it.
   */
  public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
    this.context = context;
    this.userAgent = userAgent;
  }

  public InputStream open(Uri uri) throws IOException {
    if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
      connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
      connection.setRequestProperty("User-Agent", userAgent);
      stream = connection.getInputStream();
    } else {
      // asset URIs go through the resolver too and fail here; ExoPlayer's source reads them.
      stream = context.getContentResolver().openInputStream(uri);
    }
    if (stream == null) throw new FileNotFoundException(uri.toString());
    return stream;
  }

  /** Closes the source, also from another thread to end a blocked read. */
  public void close() {
    try {
      if (connection != null) connection.disconnect();
      else if (stream != null) stream.close();
    } catch (IOException ignored) {
    }
  }
}
