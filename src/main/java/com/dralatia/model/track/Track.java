package com.dralatia.model.track;

import android.util.Log;

import com.dralatia.R;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Unknown JSON fields are ignored; id, tag and thumbnails are written first when serialized.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"id", "tag", "thumbnails"})
public class Track implements Serializable, Cloneable {
	
	@JsonProperty(value = "id", required = true)
	protected int id;
	@JsonProperty(value = "pluginProperties", required = false)
	protected Object pluginProperties;
	@JsonProperty(value = "title", required = true)
	protected String title;
	@JsonProperty(value = "artist", required = true)
	protected String artist;
	@JsonProperty(value = "entryId", required = true)
	protected String entryId;
	@JsonProperty(value = "thumbnails", required = true)
	protected String thumbnails;
	@JsonProperty(value = "tag", required = true)
	protected String tag;
	@JsonProperty(value = "shareable", required = false)
	protected boolean shareable;
	@JsonProperty(value = "duration", required = false)
	protected int duration;
	@JsonProperty(value = "playlist_track_id", required = false)
	protected int playlistTrackId;
	@JsonProperty(value = "icon", required = false)
	protected String icon;
	
	// Runtime playback state, not mapped to JSON.
	protected boolean playing = false;

	/**
	 * @return the id
	 */
	public final int getId() {
		return this.id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return this.title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the artist
	 */
	public final String getArtist() {
		return this.artist;
	}

	/**
	 * @param artist the artist to set
	 */
	public void setArtist(String artist) {
		this.artist = artist;
	}

	/**
	 * @return the entryId
	 */
	public final String getEntryId() {
		return this.entryId;
	}

	/**
	 * @param entryId the entryId to set
	 */
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	/**
	 * @return the thumbnails
	 */
	public final String getThumbnails() {
		return this.thumbnails;
	}

	/**
	 * @param thumbnails the thumbnails to set
	 */
	public void setThumbnails(String thumbnails) {
		// Values not starting with "http" get the site prefix; null stays null.
		if (thumbnails==null || thumbnails.startsWith("http")){
			this.thumbnails = thumbnails;
		} else {
			this.thumbnails = System.getProperty("dralatia.images.url", "https://www.dralatia.com/") + thumbnails;
		}
	}
	
	// Rewrites the stored thumbnail URL to a larger variant chosen by service tag, e.g. with tag
	// "sc" "x-large.jpg" becomes "x-t500x500.jpg"; unknown tags return the URL as stored.
	public final String getThumbnailForService(){
		String result = this.thumbnails;
		if (result!=null) {
			if ("gs".equals(this.tag)){
				// Regular expression: any "200_", "90_" or "70_" becomes "500_".
				result = result.replaceAll("(200|90|70)_", "500_");
			}
			if ("sc".equals(this.tag)){
				result = result.replace("-large", "-t500x500");
			}
			if ("dz".equals(this.tag)){
				result = result.replace("size=small", "size=big");
			}
			if ("jam".equals(this.tag)){
				result = result.replace(".200.jpg", ".500.jpg");
			}
			if ("webradio".equals(this.tag)){
                // Replaces the URL with the webradio drawable, dropping the stored thumbnail for
                // this tag.
                result = "drawable://" + R.drawable.webradio_icon;
			}
		}
		return result;
	}

	/**
	 * @return the tag
	 */
	public final String getTag() {
		return this.tag;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @param shareable the shareable to set
	 */
	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}
	
	@Override
	public String toString() {
		return this.title + " - " + this.artist;
	}

	/**
	 * @return the pluginProperties
	 */
	public final Object getPluginProperties() {
		return this.pluginProperties;
	}

	/**
	 * @param pluginProperties the pluginProperties to set
	 */
	public void setPluginProperties(Object pluginProperties) {
		this.pluginProperties = pluginProperties;
	}

	/**
	 * @return the playing
	 */
	public final boolean isPlaying() {
		return this.playing;
	}

	/**
	 * @param playing the playing to set
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

    /**
     * @return the playlistTrackId
     */
    public final int getPlaylistTrackId() {
        return this.playlistTrackId;
    }

    /**
     * @param playlistTrackId the playlistTrackId to set
     */
    public void setPlaylistTrackId(int playlistTrackId) {
        this.playlistTrackId = playlistTrackId;
    }
    
    // Shallow copy: pluginProperties is shared with the copy. Returns null if cloning fails,
    // though Cloneable makes that unreachable here.
    @Override
    public Object clone() {
    	Track inst = null;
    	try {
    		inst = (Track)super.clone();
    	} catch (CloneNotSupportedException e) {
    		Log.e("Track", "clone", e);
    	}
    	return inst;
    }
	
}
