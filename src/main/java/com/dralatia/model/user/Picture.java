/*
 * Holds a picture path read from the optional "web_path" JSON field, ignoring unknown fields; the
 * path stays null when the field is absent.
 */
package com.dralatia.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Picture model class, mapped from JSON
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Picture {

    /**
     * User.getPictureUrl uses this as is when it starts with "http", otherwise as a suffix.
     */
    @JsonProperty(required = false, value = "web_path")
    protected String webPath;

    public final String getWebPath() {

        return webPath;
    }

    public void setWebPicture(String webPath) {

        this.webPath = webPath;
    }

    @JsonCreator
    public Picture () {

    }
}
