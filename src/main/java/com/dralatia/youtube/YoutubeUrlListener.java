package com.dralatia.youtube;

/**
 * Receives the resolved media URL, which is null on any failure.
 */
public interface YoutubeUrlListener {

	/**
	 * Null means failure, and no error detail is passed along.
	 */
	void onUrlResolved(String mediaUrl);
}
