/*
 * Playlist data is bound from JSON by Jackson, passed between Android components as a Parcelable,
 * and identified by its id alone in equals and hashCode. A thumbnail path not starting with "http"
 * is prefixed with the images base URL from the system property dralatia.images.url, which has a
 * fixed default. Tags are held as a list of Tag objects: setTagsString fills it from a separated
 * string and getTagsString joins it back with commas. The parcel carries only seven scalar fields,
 * so user and tags are lost on a round trip through writeToParcel and the Parcel constructor.
 */
package com.dralatia.model.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralatia.model.Tag;
import com.dralatia.model.user.User;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Playlist implements Parcelable, Serializable, Cloneable {

	@JsonProperty(value = "id", required = true)
	protected int id;
	@JsonProperty(value = "name", required = true)
	protected String name;
	@JsonProperty(value = "web_picture", required = false)
	protected String thumbnails;
	@JsonProperty(value = "shared", required = true)
	protected int shared;
	@JsonProperty(value = "track_count", required = false)
	protected int trackCount;
	@JsonProperty(value = "fan_count", required = false)
	protected int fanCount;
	@JsonProperty(value = "duration", required = false)
	protected int duration;
	@JsonProperty(value = "user", required = false)
	protected User user;
	/**
	 * A raw list of Tag objects that starts empty, so getTagsString returns "" before any tags are
	 * set.
	 */
	protected List tags = new ArrayList();
	
	/**
	 * Constructeur utilisé par la sérialisation
	 */
	@JsonCreator
	public Playlist (){
		
	}

	public final int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public final String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * setThumbnails already prefixes what it stores, so this prefix only matters for values put
	 * into the field another way. For example, "img/a.jpg" becomes the base URL followed by
	 * "img/a.jpg".
	 */
	public final String getThumbnails() {
		String imgUrl = this.thumbnails;
		if (imgUrl!=null){
			if (imgUrl.startsWith("http")){
				return imgUrl;
			}
			return System.getProperty("dralatia.images.url", "https://www.dralatia.com/") + imgUrl;
		}
		// Reached only when the field is null, so this returns null.
		return this.thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		// Clearing first is what lets a null argument reset the field.
		this.thumbnails = null;
		if (thumbnails!=null) {
			if (thumbnails.startsWith("http")){
				this.thumbnails = thumbnails;
			} else {
				this.thumbnails = System.getProperty("dralatia.images.url", "https://www.dralatia.com/") + thumbnails;
			}
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append(this.id)
							   .append(" - ")
							   .append(this.name)
							   .append(" - ")
							   .append(this.shared).toString();
	}

	public final int getShared() {
		return shared;
	}

	public void setShared(int shared) {
		this.shared = shared;
	}

	/**
	 * @return the trackCount
	 */
	public final int getTrackCount() {
		return this.trackCount;
	}

	/**
	 * @param trackCount the trackCount to set
	 */
	public void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

	
	/**
	 * @param fanCount the fanCount to set
	 */
	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	/**
	 * @return the duration
	 */
	public final int getDuration() {
		return this.duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public final User getUser() {
		return this.user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/* Les méthodes concernant le mécanisme Parcelable */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in the Parcel constructor; reordering either side
	 * shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.shared);
		dest.writeString(this.thumbnails);
		dest.writeInt(this.trackCount);
		dest.writeInt(this.fanCount);
		dest.writeInt(this.duration);
	}
	
	/**
	 * Android finds this static field by name to rebuild a Playlist from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }
 
		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}

    };
	
	public Playlist(Parcel in){
		this.id = in.readInt();
		this.name = in.readString();
		this.shared = in.readInt();
		this.thumbnails = in.readString();
		this.trackCount = in.readInt();
		this.fanCount = in.readInt();
		this.duration = in.readInt();
	}
	
	
	
	/**
	 * Two playlists with the same id are equal even when their names, tags or counts differ.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj!=null){
			if (obj == this){
				result = true;
			} else if (obj instanceof Playlist) {
				Playlist other = (Playlist)obj;
				if (other.id == this.id)
					result = true;
			}
		}
		return result;
	}
	
	/**
	 * Hashes the id alone, as equals compares it.
	 */
	@Override
	public int hashCode() {
		return this.id;
	}
	
	public void setTagsString(String tagsString){
		// Splits on dot, space, semicolon or comma; the empty pieces between adjacent separators are
		// skipped, and a null argument throws NullPointerException.
		String[] tagsSplit = tagsString.split("\\.| |;|,");
		// Only a string of separators alone gives no pieces, and then there is nothing to add; the
		// tags replace the earlier ones.
		this.tags = new ArrayList();
		if (tagsSplit.length > 0){
			// For "rock, pop" the pieces are "rock", "" and "pop", giving two tags.
			for (String tagStr : tagsSplit){
				if (!tagStr.isEmpty())
					this.tags.add(new Tag(tagStr));
			}
		}
	}
	
	/**
	 * Joins each tag's label with commas and no spaces, so "rock, pop" reads back as "rock,pop";
	 * an empty list gives "".
	 */
	public final String getTagsString(){
		String result = "";
		if (this.tags.size()>0){
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			for (Object tag : this.tags){
				if (first) {
					first = false;
				} else {
					builder.append(',');
				}
				builder.append(tag);
			}
			result = builder.toString();
		}
		return result;
	}

	/**
	 * @return the tags
	 */
	public final List getTags() {
		return this.tags;
	}

	/**
	 * @param tags the tags to set
	 */
	public void setTags(List tags) {
		// Keeps the given list itself, so later changes to it show up in this playlist.
		this.tags = tags;
	}
	
}
