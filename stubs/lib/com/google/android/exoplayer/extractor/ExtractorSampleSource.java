// Stand-in for ExoPlayer's ExtractorSampleSource (com.google.android.exoplayer.extractor): reads the source Uri,
// takes the duration from a WAV (RIFF) header, and keeps count of the bytes loaded.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ExtractorSampleSource {

  private final Uri uri;
  private final DefaultUriDataSource dataSource;
  private final byte[] buffer = new byte[8192];
  private DataInputStream in;
  private volatile long length = -1;
  private volatile long loaded;

  /**
   * The allocator is ignored; ExoPlayer's source takes its sample buffers from it.
   */
  public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator) {
    this.uri = uri;
    this.dataSource = dataSource;
  }

  /** Opens the source and reads its header: the duration in ms, or -1 when unknown (not a WAV). */
  public long open() throws IOException {
    in = new DataInputStream(dataSource.open(uri));
    byte[] id = new byte[4];
    in.readFully(id);
    if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) return -1;
    in.readInt();
    in.readFully(id);
    if (!"WAVE".equals(new String(id, StandardCharsets.US_ASCII))) return -1;
    long byteRate = 0;
    while (true) {
      in.readFully(id);
      long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
      String chunk = new String(id, StandardCharsets.US_ASCII);
      if (chunk.equals("data")) {
        if (byteRate == 0 || size == 0xffffffffL) return -1;
        length = size;
        return size * 1000 / byteRate;
      }
      byte[] body = new byte[(int) (size + (size & 1))];
      in.readFully(body);
      if (chunk.equals("fmt ")) byteRate = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(8) & 0xffffffffL;
    }
  }

  /** Loads the next part of the media; false at its end. */
  public boolean load() throws IOException {
    int n = in.read(buffer);
    if (n > 0) loaded += n;
    return n >= 0;
  }

  public int bufferedPercent() {
    return length > 0 ? (int) Math.min(100, loaded * 100 / length) : 0;
  }

  public void close() {
    dataSource.close();
  }
}
