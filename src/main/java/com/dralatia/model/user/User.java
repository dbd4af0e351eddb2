/*
 * Holds a user read by Jackson from JSON, where id and username are required and the other mapped
 * fields are optional, plus an added flag with no JSON annotation. getPictureUrl builds a full
 * picture address from the nested Picture, falling back to the web_picture string. Equality and
 * hashing rest only on the id.
 */
package com.dralatia.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * User model class
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    @JsonProperty(required = true, value = "id")
    protected int userId;

    @JsonProperty(required = true, value = "username")
    protected String username;

    @JsonProperty(required = false, value = "deezer_token")
    protected String deezerToken;

    @JsonProperty(required = false, value = "web_picture")
    protected String webPicture;

    @JsonProperty(required = false, value = "picture")
    protected Picture picture;

    /**
     * UserMapperHelper.parseUsers overwrites this with the "accepted" value of the enclosing JSON
     * entry after mapping.
     */
    @JsonProperty(required = false, value = "accepted")
    protected boolean accepted;

    protected boolean added;

    /**
     * Stays 0 when the JSON has no playlist_count.
     */
    @JsonProperty(required = false, value = "playlist_count")
    protected int playlistCount = 0;

    @JsonCreator
    public User() {

    }

    public final int getUserId() {
        return this.userId;
    }


    public void setId(int userId) {
        this.userId = userId;
    }


    public final String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public final String getDeezerToken() {
        return this.deezerToken;
    }

    public void setDeezerToken(String deezerToken) {
        this.deezerToken = deezerToken;
    }

    public void setPictureString(String webPicture) {
        this.webPicture = webPicture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public final int getPlaylistCount() {
        return playlistCount;
    }

    public void setPlaylistCount(int count) {
        this.playlistCount = count;
    }

    public final boolean isAccepted() {

        return this.accepted;
    }

    public void setAccepted(boolean accepted) {

        this.accepted = accepted;
    }

    /**
     * The nested Picture's path wins when it is non-empty. For example, "u/1.jpg" becomes the base
     * from the "dralatia.pictures.url" system property (or the default site) plus "u/1.jpg".
     * Otherwise webPicture is appended to the same base, even when it is empty. The result is null
     * when neither is set.
     */
    public final String getPictureUrl() {

        String url = null;

        if (this.picture != null && this.picture.getWebPath() != null && !this.picture.getWebPath().isEmpty()) {
            if (this.picture.getWebPath().startsWith("http")) {
                url = this.picture.getWebPath();
            } else {
                url = System.getProperty("dralatia.pictures.url", "https://www.playlistsite.example/") + this.picture.getWebPath();
            }
        } else if (this.webPicture != null) {
            url = System.getProperty("dralatia.pictures.url", "https://www.playlistsite.example/") + this.webPicture;
        }

        return url;
    }

    @Override
    public String toString() {
        return this.username;
    }

    public final boolean isAdded() {

        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    @Override
    public boolean equals (Object obj) {

        if (obj == null) return false;

        // Comparing exact classes means a subclass instance never equals a User, even with the
        // same id.
        if (!(this.getClass().equals(obj.getClass()))) return false;

        return ((User) obj).userId == this.userId;
    }

    @Override
    public int hashCode() {
        // Using the id keeps hashCode consistent with equals.
        return this.userId;
    }

}
