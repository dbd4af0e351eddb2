package com.dralatia.vimeo;

/**
 * Receives the resolved media URL, which is null on any failure.
 */
public interface VimeoUrlListener {

	/**
	 * Called on the main thread, and never for a cancelled request.
	 */
	void onUrlResolved(String mediaUrl);
}
