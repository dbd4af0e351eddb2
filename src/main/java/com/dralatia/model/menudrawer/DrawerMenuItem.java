package com.dralatia.model.menudrawer;

/**
 * An entry of the left drawer menu: id is the MainActivity.displayView code.
 */
public class DrawerMenuItem {

	/**
	 * The adapter also returns this as the stable child id, so it must be unique.
	 */
	public int id;
	public String label;

	public DrawerMenuItem(int id, String label) {
		this.id = id;
		this.label = label;
	}
}
