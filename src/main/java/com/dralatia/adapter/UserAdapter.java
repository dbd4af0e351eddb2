/*
 * Shows users in one of three row layouts chosen at construction, binding picture, username and
 * pluralised playlist count and, when controls are on, one of two buttons per row. Like
 * PlaylistAdapter it holds the full list and a filtered list that starts as the same object;
 * UserFilter replaces the filtered list, and the user click listeners and callbacks reach back
 * through the package-private context field. Button clicks go to the accept, block, listen and
 * unlisten listeners, whose callbacks flip the user's flag and call notifyDataSetChanged, so
 * getView then shows the other button.
 */
package com.dralatia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatia.DralatiaApplication;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.glyphicon.ButtonGlyphicon;
import com.dralatia.model.user.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public final class UserAdapter extends BaseAdapter implements Filterable {

    private final Resources resources;
    final ArrayList<User> users;
    private final int layoutId;
    /**
     * When false the holder's button fields stay null and no button code runs, so layouts without
     * button ids can be used.
     */
    private final boolean showControls;
    private final ImageLoader imageLoader;
    final Context context;
    ArrayList<User> filteredUsers;
    private final LayoutInflater inflater;
    private final UserFilter filter;

    /**
     * Stays null when no session is logged in, and the listening layouts then hide both buttons.
     */
    private User currentUser = null;

    public UserAdapter(
            Context context,
            int layoutId,
            ArrayList<User> items
    ) {
        this(context, layoutId, items, true); // by default we display controls
    }

    public UserAdapter(
            Context context,
            int layoutId,
            ArrayList<User> items,
            boolean showControls
    ) {
        this.context = context;
        this.layoutId = layoutId;
        this.resources = this.context.getResources();
        this.imageLoader = ImageLoader.getInstance();

        this.users = items;
        this.filteredUsers = this.users;
        this.inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filter = new UserFilter(this);
        this.showControls = showControls;

        // Set current user
        DralatiaApplication application = (DralatiaApplication) this.context.getApplicationContext();
        // The logged-in user is read once here, so a login or logout after construction is not
        // seen by rows bound later.
        SessionManager sessionManager = SessionManager.getInstance(application);
        if (sessionManager.isLoggedIn()) {
            this.currentUser = sessionManager.getUser();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Positions index the filtered list, matching getCount and getItem.
        User user = this.filteredUsers.get(position);

        // mylistener_row pairs accept and block buttons, while mylistening_row and listener_row
        // below share the listen and remove pair.
        if (this.layoutId == R.layout.mylistener_row) {
            UserViewHolder holder;

            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.mylistener_row, parent, false);

                holder = new UserViewHolder();

                holder.thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
                holder.username = (TextView) convertView.findViewById(R.id.textUserUsername);
                holder.playlistCount = (TextView) convertView.findViewById(R.id.textUserPlaylistCount);

                if (showControls) {
                    holder.actionButton = (ButtonGlyphicon) convertView.findViewById(R.id.listenerItemAcceptButton);
                    holder.secondaryButton = (ButtonGlyphicon) convertView.findViewById(R.id.listenerItemBlockButton);
                }

                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }

            // bind info
            if (user != null) {
                this.imageLoader.displayImage(user.getPictureUrl(), holder.thumb);
                holder.username.setText(user.getUsername());

                holder.playlistCount.setText(
                        this.resources.getQuantityString(
                                R.plurals.plural_playlists,
                                user.getPlaylistCount(),
                                user.getPlaylistCount()
                        )
                );

                if (showControls) {
                    // An accepted user shows only the block button and a pending one only the
                    // accept button; the listener is set on every bind so a recycled row acts on
                    // the user it now shows.
                    if (user.isAccepted()) {
                        setButtonsVisible(holder, false);
                        // set OnClickListener to the block button
                        holder.secondaryButton.setOnClickListener(new BlockClickListener(this, user));
                    } else {
                        setButtonsVisible(holder, true);
                        // set OnClickListener to the accept button
                        holder.actionButton.setOnClickListener(new AcceptClickListener(this, user));
                    }
                }
            }

            view = convertView;
        }
        // A listener_row layout id is still inflated from mylistening_row here.
        if (this.layoutId == R.layout.mylistening_row || this.layoutId == R.layout.listener_row) {
            UserViewHolder holder;

            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.mylistening_row, parent, false);

                holder = new UserViewHolder();

                holder.thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
                holder.username = (TextView) convertView.findViewById(R.id.textUserUsername);
                holder.playlistCount = (TextView) convertView.findViewById(R.id.textUserPlaylistCount);

                if (showControls) {
                    holder.actionButton = (ButtonGlyphicon) convertView.findViewById(R.id.listenerItemAddButton);
                    holder.secondaryButton = (ButtonGlyphicon) convertView.findViewById(R.id.listenerItemRemoveButton);
                }

                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }
            // bind info
            if (user != null) {
                this.imageLoader.displayImage(user.getPictureUrl(), holder.thumb);
                holder.username.setText(user.getUsername());

                holder.playlistCount.setText(
                        this.resources.getQuantityString(
                                R.plurals.plural_playlists,
                                user.getPlaylistCount(),
                                user.getPlaylistCount()
                        )
                );

                if (showControls) {
                    if (this.currentUser == null || this.currentUser.getUserId() == user.getUserId()) { // hide buttons if logged out or for the current user
                        holder.actionButton.setVisibility(View.GONE);
                        holder.secondaryButton.setVisibility(View.GONE);
                    } else {
                        // An added user shows only remove, any other only listen; as above, a
                        // fresh listener on each bind keeps recycled rows acting on their current
                        // user.
                        if (user.isAdded()) {
                            setButtonsVisible(holder, false);
                            // set OnClickListener to the remove button
                            holder.secondaryButton.setOnClickListener(
                                    new UnlistenClickListener(this, user)
                            );
                        } else {
                            setButtonsVisible(holder, true);
                            // set OnClickListener to the add/listen button
                            holder.actionButton.setOnClickListener(
                                    new ListenClickListener(this, user)
                            );
                        }
                    }
                }
            }

            view = convertView;
        }
        else {
            // This branch also runs after the mylistener_row block, where convertView already
            // holds the bound row; for any other layout id convertView is returned as given, null
            // for a new row.
            view = convertView;
        }

        return view;
    }

    /**
     * true shows actionButton and hides secondaryButton, false the reverse, so exactly one of the
     * pair is visible; both must be non-null, which holds only when showControls is on.
     */
    private static void setButtonsVisible(
            UserViewHolder holder,
            boolean addVisible
    ) {
        if (addVisible) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.secondaryButton.setVisibility(View.GONE);
        } else {
            holder.actionButton.setVisibility(View.GONE);
            holder.secondaryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getCount() {
        // Unlike PlaylistAdapter there is no null check, so the list passed in must not be null.
        return this.filteredUsers.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.filteredUsers.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position in the filtered list.
        return position;
    }

    @Override
    public final Filter getFilter() {
        return this.filter;
    }

}
