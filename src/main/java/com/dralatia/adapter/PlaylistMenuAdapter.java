/*
 * Backs an expandable drawer menu with two fixed groups, favorites at position 0 and the user's
 * playlists at position 1, titled from string resources. Child lists live in a map keyed by group
 * position and filled by setFavorites and setPlaylists, each of which refreshes the menu; until a
 * setter has run, its group reports no children. The count, child and id lookups catch every
 * exception and fall back to zero, null or -1, so a missing group or out-of-range child does not
 * throw from them. Views are inflated fresh on every call.
 */
package com.dralatia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.model.playlist.Playlist;

import java.util.ArrayList;
import java.util.HashMap;

public final class PlaylistMenuAdapter extends BaseExpandableListAdapter {

    private final int[] groupAttributes = {android.R.attr.text};
    /**
     * The order fixes group positions: index 0 is favorites and 1 is my playlists, matching the
     * keys the setters use and the switch in getChildView.
     */
    private final int[] groupLabels = {
            R.string.favorite_label,
            R.string.my_playlists_label
    };
    /**
     * Raw map from Integer group position to an ArrayList of Playlist; the int keys in the setters
     * and lookups are autoboxed, so they compare equal.
     */
    private final HashMap childrenByGroup = new HashMap();
    private final Context context;
    private final LayoutInflater inflater;

    public PlaylistMenuAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFavorites(ArrayList<Playlist> favorites) {
        this.childrenByGroup.put(0, favorites);

        this.notifyDataSetChanged();
    }

    public void setPlaylists(ArrayList<Playlist> playlists) {
        this.childrenByGroup.put(1, playlists);

        this.notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count;

        // A missing key gives null, and the exception that follows is caught to report zero
        // children.
        try {
            //noinspection unchecked
            count = ((ArrayList<Playlist>) this.childrenByGroup.get(groupPosition)).size();
        } catch (Exception e) {
            count = 0;
        }

        return count;
    }

    @Override
    public int getGroupCount() {
        return this.groupLabels.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.context.getString(this.groupLabels[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child;

        try {
            //noinspection unchecked
            child = ((ArrayList<Playlist>) this.childrenByGroup.get(groupPosition))
                    .get(childPosition);
        } catch (Exception e) {
            child = null;
        }

        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // For example asking for child 5 of a group holding 3 playlists throws inside the try and
        // yields -1.
        long id = -1;

        try {
            //noinspection unchecked
            id = ((ArrayList<Playlist>) this.childrenByGroup.get(groupPosition))
                    .get(childPosition)
                    .getId();
        } catch (Exception e) {
            id = -1;
        }

        return id;
    }

    @Override
    public boolean hasStableIds() {
        // Reporting unstable ids means the list view cannot count on an id naming the same item
        // after a setter replaces a group's list.
        return false;
    }

    @Override
    public View getGroupView(
            int groupPosition,
            boolean isExpanded,
            View convertView,
            ViewGroup parent
    ) {
        // A new row is inflated on each call and convertView is ignored.
        View view = this.inflater.inflate(R.layout.drawer_menu_group_item,
                parent,
                false);

        TextView menuCellTextView = (TextView) view.findViewById(
                R.id.menuCellTextView
        );
        menuCellTextView.setText(
                (String) this.getGroup(groupPosition)
        );
        // set left padding on each group
        menuCellTextView.setPadding(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        25f,
                        this.context.getResources().getDisplayMetrics()
                ),
                0,
                0,
                0
        );

        return view;
    }

    @Override
    public View getChildView(
            int groupPosition,
            int childPosition,
            boolean isLastChild,
            View convertView,
            ViewGroup parent
    ) {
        // getChild returns null for a missing list or position, and child.getName() then throws,
        // so only positions below getChildrenCount may be asked for.
        Playlist child = (Playlist) this.getChild(groupPosition, childPosition);

        View view;
        TextView menuCellTextView;
        // Group 0 uses the favorite row layout; every other group, which here means group 1, uses
        // the plain drawer item layout.
        switch (groupPosition) {
            case 0:
                view = this.inflater.inflate(
                        R.layout.favorite_playlist_item,
                        parent,
                        false
                );
                menuCellTextView = (TextView) view.findViewById(
                        R.id.menuCellTextView
                );
                menuCellTextView.setText(child.getName());
                break;
            default:
                view = this.inflater.inflate(
                        R.layout.drawer_menu_item,
                        parent,
                        false
                );
                menuCellTextView = (TextView) view.findViewById(
                        R.id.menuCellTextView
                );
                menuCellTextView.setText(child.getName());
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
