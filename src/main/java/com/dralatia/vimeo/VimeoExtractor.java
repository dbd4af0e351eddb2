package com.dralatia.vimeo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Resolves a video id to its first progressive stream URL in the background and reports it
 * through a VimeoUrlListener.
 */
public class VimeoExtractor {

	VimeoUrlListener listener;

	private ConfigTask task;

	public void cancel() {
		// cancel(true) also interrupts the background thread; an already cancelled task is left
		// alone.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	/**
	 * Cancels any running extraction before starting a new one, so only the latest request's
	 * result reaches the listener.
	 */
	public synchronized void extract(String videoId, VimeoUrlListener listener) {
		this.listener = listener;
		cancel();
		task = new ConfigTask();
		// The system property dralatia.vimeo.url can replace the URL pattern, and its %s receives
		// the video id.
		task.execute(String.format(System.getProperty("dralatia.vimeo.url", "https://player.vimeo.com/video/%s/config"), videoId));
	}

	/**
	 * Reads the player config off the main thread and delivers the URL, or null, on the main
	 * thread.
	 */
	private final class ConfigTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(new HttpGet(params[0]));
				InputStream is = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder config = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					config.append(line);
				}
				is.close();
				// This takes the first entry of request.files.progressive. A missing key, an empty
				// array, bad JSON or a network error all end in the catch and give null.
				return new JSONObject(config.toString()).getJSONObject("request").getJSONObject("files")
						.getJSONArray("progressive").getJSONObject(0).getString("url");
			} catch (Exception e) {
				Log.e("VimeoExtractor", "Couldn't get stream URI for " + params[0], e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String url) {
			// A cancelled task never calls back, so a replaced request stays silent.
			if (!isCancelled()) {
				// The listener is read at delivery time; extract replaces it only after cancelling
				// this task.
				listener.onUrlResolved(url);
			}
		}
	}
}
