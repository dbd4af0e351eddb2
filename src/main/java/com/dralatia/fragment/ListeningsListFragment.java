package com.dralatia.fragment;

import com.dralatia.ui.ListenersListView;
import com.dralatia.ui.ListeningsListView;

/**
 * Listings variant of UserListFragment; only the list view type differs.
 */
public final class ListeningsListFragment extends UserListFragment {
    /**
     * Lazily creates the list view showing the listenings.
     */
    @Override
    public final ListenersListView getListView() {
        // Created once and then reused; activity must already be set by the parent class before
        // the first call.
        if (listView == null) listView = new ListeningsListView(activity);
        return listView;
    }
}
