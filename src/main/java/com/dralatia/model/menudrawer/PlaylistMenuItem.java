/*
 * An empty type with only a no-argument constructor and no state.
 */
package com.dralatia.model.menudrawer;

public class PlaylistMenuItem {
	
	public PlaylistMenuItem(){
		
	}
	
}
