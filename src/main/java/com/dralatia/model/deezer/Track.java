package com.dralatia.model.deezer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are ignored when parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Track {

    private long id;
    private String title;
    private Artist artist;
    private String preview;
    private String stream;
    private String link;
    private int duration;

    /**
     * @return the id
     */
    public final long getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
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

    /**
     * @return the stream
     */
    public final String getStream() {
        return this.stream;
    }

    /**
     * @param stream the stream to set
     */
    public void setStream(String stream) {
        this.stream = stream;
    }

    /**
     * May return null when no title was set.
     */
    @Override
    public String toString() {
        return this.title;
    }

    /**
     * Only the exact string "false" marks a track as not streamable; null, any other value or a
     * different case counts as streamable.
     */
    public final boolean isStreamable(){
        return !("false".equals(this.stream));
    }

    /**
     * @return the preview
     */
    public final String getPreview() {
        return this.preview;
    }

    /**
     * @param preview the preview to set
     */
    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * @param artist the artist to set
     */
    public void setArtist(Artist artist) {
        this.artist = artist;
    }
}
