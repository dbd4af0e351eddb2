package com.dralatia.model.deezer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are ignored, so extra fields in a payload do not fail parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Artist {

    /**
     * -1 marks an artist whose id was never set.
     */
    private long id = -1;
    private String name;
    private String urlImage;

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param urlImage the urlImage to set
     */
    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves; equals is not
        // overridden, so equality stays by identity.
        return (int) (this.id ^ (this.id >>> 32));
    }

    @Override
    public String toString() {
        return "Artist [id=" + this.id + ", name=" + this.name + ", image=" + this.urlImage + "]";
    }
}
