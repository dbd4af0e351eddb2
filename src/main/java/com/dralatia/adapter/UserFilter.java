/*
 * Filters a UserAdapter's full user list by a case-insensitive substring of each username,
 * building results in performFiltering and writing them straight into the adapter's filteredUsers
 * in publishResults before notifying it.
 */
package com.dralatia.adapter;

import android.widget.Filter;

import com.dralatia.model.user.User;

import java.util.ArrayList;
import java.util.List;

final class UserFilter extends Filter {

    final UserAdapter adapter;

    UserFilter(
            UserAdapter adapter
    ) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();

        // An empty or null query hands back the adapter's own users object, so the filtered and
        // full lists become the same list again.
        if (charSequence == null || charSequence.length() == 0) {
            filterResults.values = this.adapter.users;
            filterResults.count = this.adapter.users.size();
        } else {
            List<User> users = new ArrayList<>();
            for (User item : this.adapter.users) {
                // For example the query "ann" keeps users named "Joanna" and "ANNIE" because both
                // sides are upper-cased.
                if (item.getUsername().toUpperCase().contains(
                                charSequence.toString().toUpperCase()
                        )
                        ) {
                    users.add(item);
                }
            }
            filterResults.values = users;
            filterResults.count = users.size();
        }

        return filterResults;
    }

    @Override
    protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // No matches shows the empty result and invalidates the view.
        //noinspection unchecked
        this.adapter.filteredUsers = (ArrayList<User>) filterResults.values;
        if (filterResults.count == 0) {
            this.adapter.notifyDataSetInvalidated();
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

}
