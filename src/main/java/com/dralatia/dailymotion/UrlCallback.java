/*
 * Receives the extracted stream URL, or null when none was found.
 */
package com.dralatia.dailymotion;

public interface UrlCallback {

	public void onUrl(String url);
}
