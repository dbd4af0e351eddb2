/*
 * Holds one found stream: its config key, its format (fetchStreams passes "mp4"), its URL, and the
 * extractor that built it.
 */
package com.dralatia.dailymotion;

final class StreamInfo {

    final DailymotionExtractor extractor;

    public String format;

    public String key;

    public String url;

    StreamInfo(DailymotionExtractor extractor, String format, String key, String url) {
        this.extractor = extractor;
        this.format = format;
        this.key = key;
        this.url = url;
    }
}
