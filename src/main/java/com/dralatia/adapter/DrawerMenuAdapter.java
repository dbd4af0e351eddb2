package com.dralatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.model.menudrawer.DrawerMenuItem;

import java.util.ArrayList;

/**
 * The left drawer's menu: one group (0) whose children carry the MainActivity.displayView codes.
 * Logged out it offers login, logged in the own profile and logout.
 */
public final class DrawerMenuAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<DrawerMenuItem> items = new ArrayList<DrawerMenuItem>();

    public DrawerMenuAdapter(Context context, boolean loggedIn) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // These codes become the child ids and must match MainActivity.displayView. Items show in
        // the order they are added.
        add(10, R.string.hint_search_songs);
        add(20, R.string.popular_menu_label);
        add(30, R.string.hint_search_playlists);
        // Logged in, the profile (40) sits before listeners and logout (80) comes last. Logged
        // out, login (60) comes last instead.
        if (loggedIn) {
            add(40, R.string.your_profile);
        }
        add(50, R.string.hint_search_listeners);
        if (loggedIn) {
            add(80, R.string.logout_label);
        } else {
            add(60, R.string.login_label);
        }
    }

    private void add(int id, int label) {
        this.items.add(new DrawerMenuItem(id, this.context.getString(label)));
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The single group is titled with the app name.
        return this.context.getString(R.string.app_name);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return this.items.get(childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are the displayView codes, each added at most once, so they stay stable across
        // adapters.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The menu stays open: a fresh adapter (login, logout) would otherwise show it collapsed.
        if (!isExpanded) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        // convertView is not reused; every call inflates a new view.
        View view = this.inflater.inflate(R.layout.drawer_menu_group_item, parent, false);
        ((TextView) view.findViewById(R.id.menuCellTextView)).setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // convertView is not reused here either.
        View view = this.inflater.inflate(R.layout.drawer_menu_item, parent, false);
        ((TextView) view.findViewById(R.id.menuCellTextView))
                .setText(((DrawerMenuItem) getChild(groupPosition, childPosition)).label);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
