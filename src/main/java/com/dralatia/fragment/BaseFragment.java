package com.dralatia.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	protected int contextGroupId;
	
	/**
	 * Sets the context-menu group id to 80.
	 */
	public final void applyDefaultContextGroup() {
		contextGroupId = 80;
	}
}
