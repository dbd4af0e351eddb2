package com.dralatia.youtube;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Resolves a video id to a playable stream URL in the background and reports it through a
 * YoutubeUrlListener.
 */
public final class YoutubeExtractor {

	YoutubeUrlListener listener;

	private YoutubeStreamTask task;

	public final void cancel() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	/**
	 * Cancels any running extraction before starting a new one, so only the latest request's
	 * result reaches the listener.
	 */
	public final synchronized void extract(String videoId, YoutubeUrlListener listener) {
		this.listener = listener;
		cancel();
		task = new YoutubeStreamTask(this);
		// The system property dralatia.youtube.url can replace the URL pattern, and its %s
		// receives the video id.
		String link = String.format(System.getProperty("dralatia.youtube.url", "https://www.youtube.com/get_video_info?video_id=%s"), videoId);
		task.execute(new String[]{link});
	}

	/**
	 * Returns the streams of the video-info reply keyed by itag, or null when the reply holds no
	 * stream map.
	 */
	final HashMap<String, YoutubeStream> getDownloadUrls(String youtubeLink) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(new HttpGet(youtubeLink));
		InputStream is = response.getEntity().getContent();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder reply = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			reply.append(line);
		}
		is.close();

		// The reply is a form-encoded body, and the stream map is one of its fields. Each
		// comma-separated entry of that map is itself another form.
		String streamMap = decodeForm(reply.toString()).get("url_encoded_fmt_stream_map");
		if (streamMap == null) {
			// A missing map gives null, while a map with no usable entry gives an empty HashMap.
			return null;
		}
		HashMap<String, YoutubeStream> streams = new HashMap<String, YoutubeStream>();
		for (String entry : streamMap.split(",")) {
			HashMap<String, String> fields = decodeForm(entry);
			// Entries lacking itag or url are skipped. A later entry with the same itag replaces
			// an earlier one.
			if (fields.get("itag") != null && fields.get("url") != null) {
				streams.put(fields.get("itag"), new YoutubeStream(fields.get("itag"), fields.get("type"), fields.get("url")));
			}
		}
		return streams;
	}

	private static HashMap<String, String> decodeForm(String form) throws IOException {
		HashMap<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty name are dropped, while "a=" maps a to "".
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}
}
