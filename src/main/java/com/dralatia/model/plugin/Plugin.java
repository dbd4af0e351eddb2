package com.dralatia.model.plugin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An entry of the checkAuth "plugins" list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Plugin {

	/**
	 * Jackson needs this no-argument constructor; unknown JSON fields are skipped.
	 */
	public Plugin() {
	}
}
