package com.dralatia.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Ties the left drawer to the action bar's home button, which opens and closes it.
 */
public class MenuDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final LinearLayout rightDrawer;
	/**
	 * Whether the left drawer is open, as the layout last reported it.
	 */
	private boolean leftDrawerOpen;

	public MenuDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
			LinearLayout rightDrawer) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.rightDrawer = rightDrawer;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Events from the right drawer never change the left drawer's flag.
		if (drawerView != this.rightDrawer) {
			this.leftDrawerOpen = true;
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		if (drawerView != this.rightDrawer) {
			this.leftDrawerOpen = false;
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	public View getRightDrawer() {
		return this.rightDrawer;
	}

	public void syncState() {
		// Reading the layout makes the flag right even when no open or close event has been seen.
		this.leftDrawerOpen = this.drawerLayout.isDrawerOpen(Gravity.START);
		ActionBar actionBar = this.activity.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item is left for the caller, which sees false.
		if (item == null || item.getItemId() != android.R.id.home) {
			return false;
		}
		// The home button toggles the left drawer according to the last known state.
		if (this.leftDrawerOpen) {
			this.drawerLayout.closeDrawer(Gravity.START);
		} else {
			this.drawerLayout.openDrawer(Gravity.START);
		}
		// Without a listener set on the layout (tablets) no event reports the change.
		this.leftDrawerOpen = this.drawerLayout.isDrawerOpen(Gravity.START);
		return true;
	}
}
