package com.dralatia.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	protected int height;
	
	/**
	 * Sets the height field to 80.
	 */
	public final void applyDefaultHeight() {
		height = 80;
	}
}
