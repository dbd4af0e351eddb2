package com.dralatia.model.search;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchQuery implements Serializable {
	
	protected String songQuery;
	protected ArrayList services = new ArrayList();

	/**
	 * @return the songQuery
	 */
	public final String getSongQuery() {
		return this.songQuery;
	}

	/**
	 * @param songQuery the songQuery to set
	 */
	public void setSongQuery(String songQuery) {
		this.songQuery = songQuery;
	}

	/**
	 * @return the services
	 */
	public final ArrayList getServices() {
		return this.services;
	}

	/**
	 * @param services the services to set
	 */
	public void setServices(ArrayList services) {
		this.services = services;
	}
	
	/**
	 * Equal when songQuery matches, both null included, and the service lists are equal; hashCode
	 * matches.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (obj != this){
			if (obj == null){
				result = false;
			} else if (obj instanceof SearchQuery){
				SearchQuery other = (SearchQuery)obj;
				if (!(other.songQuery != null && other.songQuery.equals(this.songQuery) || other.songQuery == null && this.songQuery == null) 
					|| !other.services.equals(this.services)){
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return (this.songQuery == null ? 0 : this.songQuery.hashCode()) * 31 + this.services.hashCode();
	}
	
}
