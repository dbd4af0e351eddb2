/*
 * Resolves a Dailymotion video id to direct MP4 stream URLs. startExtract puts the id into an
 * embed-page URL and starts an ExtractTask, which calls fetchStreams off the main thread and hands
 * one chosen URL back through the callback field. fetchStreams downloads the page, cuts out the
 * single "var info = {...};" JSON object, and collects the keys listed in streamKeys. Starting a
 * new extraction cancels the previous task, whose result is then dropped.
 */
package com.dralatia.dailymotion;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class DailymotionExtractor {

    /**
     * Set by startExtract and read by ExtractTask.onPostExecute, so a task delivers to the most
     * recently registered callback.
     */
    UrlCallback callback;

    private ExtractTask task;

    /**
     * Player-config keys copied into the result map; their order here does not set priority, which
     * ExtractTask decides.
     */
    private final ArrayList<String> streamKeys = new ArrayList<String>();

    {
        streamKeys.add("stream_h264_url");
        streamKeys.add("stream_h264_ld_url");
        streamKeys.add("stream_h264_hq_url");
    }

    /**
     * Cancels with interruption allowed; ExtractTask checks isCancelled before calling back, so a
     * replaced task's result never reaches the callback.
     */
    public final void cancelTask() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    public final synchronized void startExtract(String url, UrlCallback callback) {
        this.callback = callback;
        cancelTask();
        task = new ExtractTask(this);
        // The template comes from the "dralatia.dailymotion.url" system property, with a built-in
        // default; the argument fills its %s slot.
        task.execute(String.format(System.getProperty("dralatia.dailymotion.url", "http://www.dailymotion.com/embed/video/%s"), url));
    }

    final HashMap fetchStreams(String url) throws IOException {
        HashMap fetchedStreams;
        JSONObject playerConfig;

        StringBuilder page;
        InputStream is;
        BufferedReader br;

        fetchedStreams = new HashMap();

        // A null URL skips the download and returns null.
        if(url != null) {
            HttpClient client = new DefaultHttpClient();
            // Each call builds a fresh client that sends a desktop browser user agent.
            client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:8.0.1)");

            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);
            is = response.getEntity().getContent();
            br = new BufferedReader(new InputStreamReader(is));

            page = new StringBuilder();
            String line;
            try {
                // readLine drops line breaks, so the page becomes one line and the regex below can
                // span what were separate lines without DOTALL.
                while ((line = br.readLine()) != null) {
                    // Escaped ampersands are swapped for a marker before parsing; the stream URLs
                    // read below turn it back into "&".
                    page.append(line.replace("\\u0026", "#|#"));
                }
            } finally {
                is.close();
            }

            Pattern p = Pattern.compile("var info =( )?\\{(.*?)?\\};");

            Matcher m = p.matcher(page.toString());
            List<String> matches = new ArrayList<String>();

            while(m.find()){
                matches.add(m.group());
            }

            // Exactly one match is required; none or several returns null, which ExtractTask
            // treats as failure.
            if(matches.size() == 1) {
                playerConfig = null;
                try {
                    // E.g. var info = {"a":1}; loses its prefix to give {"a":1};, and the
                    // substring below drops the final ";" to leave {"a":1}.
                    String json = matches.get(0).replaceFirst("var info =( )?", "").trim();
                    json = json.substring(0, json.length() - 1);
                    playerConfig = new JSONObject(json);
                } catch(JSONException e) {
                    // A parse failure leaves playerConfig null, so an empty map, not null, is
                    // returned.
                    e.printStackTrace();
                }
                if(playerConfig != null) {
                    for (String streamKey : streamKeys) {
                        if(playerConfig.has(streamKey)) {
                            try {
                                fetchedStreams.put(streamKey, new StreamInfo(this, "mp4", streamKey, playerConfig.getString(streamKey).replace("#|#", "&")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                Log.w("DailymotionExtractor", "Found zero or too many stream maps.");
                return null;
            }
            return fetchedStreams;
        }
        return null;
    }
}
