/*
 * Resolves a YouTube link to a playable stream URL on a background thread and passes the result to
 * the extractor's listener on the main thread. doInBackground treats the first argument as the
 * link, asks the extractor for its map of format codes to streams, and picks one by a fixed
 * preference. onPostExecute then reports that URL unless the task was cancelled. Failures are
 * logged and reported as null.
 */
package com.dralatia.youtube;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

public final class YoutubeStreamTask extends AsyncTask {
	
	final YoutubeExtractor extractor;
	
	public YoutubeStreamTask(YoutubeExtractor extractor){
		super();
		this.extractor = extractor;
	}
	
	@Override
	protected final Object doInBackground(Object[] args) {
		String[] uris = (String[])args;
		
		return fetchStreamUrl(uris);
	}
	
    @Override
    protected final void onPostExecute(Object result) {
    	String uri = (String) result;
    	super.onPostExecute(uri);
        // A cancelled task drops its result, so the listener is never called.
        if (isCancelled()) {
            return;
        }
        this.extractor.listener.onUrlResolved(uri);
    }
	
	private String fetchStreamUrl(String... uris) {
        String downloadUrlString = null;
		// Only the first link is used; an empty array throws here, outside the try.
		String youtubeLink = uris[0];
        try {
            HashMap<String, YoutubeStream> iTagUrlMap = this.extractor.getDownloadUrls(youtubeLink);
            // A map with entries but none of the five preferred codes returns null at the end of
            // this block, without the warning below.
            if (iTagUrlMap != null && !iTagUrlMap.isEmpty()) {
            	// Preferred formats are tried in order: 43, 34, 18, 44, 35
            	YoutubeStream stream43 = iTagUrlMap.get("43");
            	if (stream43 != null){
            		downloadUrlString = stream43.url;
            	} else {
            		YoutubeStream stream34 = iTagUrlMap.get("34");
            		if (stream34 != null){
            			downloadUrlString = stream34.url;
            		} else {
            			YoutubeStream stream18 =  iTagUrlMap.get("18");
            			if (stream18 != null){
            				downloadUrlString = stream18.url;
            			} else {
            				YoutubeStream stream44 = iTagUrlMap.get("44");
            				if (stream44 != null){
            					downloadUrlString = stream44.url;
            				} else {
            					YoutubeStream stream35 = iTagUrlMap.get("35");
            					if (stream35 != null){
            						downloadUrlString = stream35.url;
            					}
            				}
            			}
            		}
            	}
            	return downloadUrlString;
            }
        } catch (Exception e) {
            Log.e("YoutubeExtractor", "Couldn't get YouTube streaming URL", e);
        }
        
        Log.w("YoutubeExtractor", "Couldn't get stream URI for " + youtubeLink);

        return null;
	}

}
