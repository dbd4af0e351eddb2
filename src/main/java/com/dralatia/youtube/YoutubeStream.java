package com.dralatia.youtube;

/**
 * One entry of the stream map: its itag, its mime type and its direct media URL.
 */
final class YoutubeStream {

	final String itag;

	final String type;

	/**
	 * type may be null, because entries are kept without a type field.
	 */
	final String url;

	YoutubeStream(String itag, String type, String url) {
		this.itag = itag;
		this.type = type;
		this.url = url;
	}
}
