/*
 * Runs the extraction on a background thread: doInBackground fetches the streams and picks one
 * URL, then onPostExecute passes it, possibly null, to the extractor's callback on the main thread
 * unless the task was cancelled.
 */
package com.dralatia.dailymotion;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

final class ExtractTask extends AsyncTask {

    final DailymotionExtractor extractor;

    ExtractTask(DailymotionExtractor extractor) {
        this.extractor = extractor;
    }

    /**
     * Tries the ld key first, then the plain key, then hq; a null or empty map, or any exception,
     * is logged and yields null.
     */
    private String extractUrl(String... params) {
        StreamInfo streamInfo;
        String url = params[0];

        try {
            HashMap streams = extractor.fetchStreams(url);
            if (streams != null && !streams.isEmpty()) {
                streamInfo = (StreamInfo)streams.get("stream_h264_ld_url");
                if (streamInfo != null) {
                    return streamInfo.url;
                }
                streamInfo = (StreamInfo)streams.get("stream_h264_url");
                if (streamInfo != null) {
                    return streamInfo.url;
                }
                streamInfo = (StreamInfo)streams.get("stream_h264_hq_url");
                if (streamInfo != null) {
                    return streamInfo.url;
                }
                return null;
            }
        } catch (Exception e) {
            Log.e("DailymotionExtractor", "Couldn't get YouTube streaming URL", e);
        }
        Log.w("DailymotionExtractor", "Couldn't get stream URI for " + url);
        return null;
    }

    /**
     * The single parameter is the formatted page URL built by startExtract.
     */
    protected final Object doInBackground(Object[] params) {
        String url = (String) params[0];
        return extractUrl(url);
    }

    protected final void onPostExecute(Object obj) {
        String url = (String) obj;
        super.onPostExecute(obj);
        // A cancelled task delivers nothing, so only the latest startExtract reaches the callback.
        if (!isCancelled()) {
            extractor.callback.onUrl(url);
        }
    }
}
