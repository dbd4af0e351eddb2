/*
 * A tag with an integer id and a label, bound from JSON by Jackson. Unknown properties are
 * ignored, and id and label are marked required; toString yields the bare label.
 */
package com.dralatia.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag {

	@JsonProperty(value = "id", required = true)
	protected int id;
	@JsonProperty(value = "label", required = true)
	protected String label;

	/**
	 * Constructeur utilisé par la sérialisation
	 */
	@JsonCreator
	public Tag (){
		
	}
	
	/**
	 * Leaves id at 0; Playlist.setTagsString builds its tags this way.
	 */
	public Tag (String label){
		this.label = label;
	}

	public void setId(int id) {
		this.id = id;
	}

	public final String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
