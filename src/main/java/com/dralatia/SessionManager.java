package com.dralatia;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;
import com.dralatia.model.user.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The logged-in user's data, kept in SharedPreferences as JSON text so it survives restarts.
 * Server replies are stored as received; lists changed here are written back with Jackson.
 */
public final class SessionManager {

	private static final String USER = "user";
	private static final String PLAYLISTS = "playlists";
	private static final String FAVORITES = "favorite_playlists";
	private static final String LISTENERS = "listeners";
	private static final String LISTENINGS = "listenings";
	private static final String POPULAR_TRACKS = "popular_tracks";

	private static SessionManager instance;

	private final DralatiaApplication application;
	private final SharedPreferences preferences;
	/**
	 * Playlist tags travel as "tagsString"; the "tags" list would read back as maps.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	private SessionManager(DralatiaApplication application) {
		this.application = application;
		this.preferences = application.getSharedPreferences("session", Context.MODE_PRIVATE);
		// Playlist "tags" is ignored both when reading and when writing lists back.
		this.mapper.configOverride(Playlist.class)
				.setIgnorals(JsonIgnoreProperties.Value.forIgnoredProperties("tags"));
		// Null and empty values are left out of the JSON written back, so lists keep only set
		// fields.
		this.mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_EMPTY);
	}

	public static synchronized SessionManager getInstance(DralatiaApplication application) {
		// A different application object gets a new instance, so the preferences always belong to
		// the last one passed.
		if (instance == null || instance.application != application) {
			instance = new SessionManager(application);
		}
		return instance;
	}

	public boolean isLoggedIn() {
		// Any stored user text counts as logged in, even text that getUser cannot parse and
		// returns null for.
		return this.preferences.getString(USER, null) != null;
	}

	public User getUser() {
		String json = this.preferences.getString(USER, null);
		User user = null;
		try {
			// Unreadable JSON is logged and gives null, the same as no user.
			user = json == null ? null : this.mapper.readValue(json, User.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return user;
	}

	public User getCurrentUser() {
		return getUser();
	}

	public void setUser(String json) {
		put(USER, json);
	}

	public void clearSession() {
		// Popular tracks are not removed here, so they stay after logout.
		this.preferences.edit().remove(USER).remove(PLAYLISTS).remove(FAVORITES)
				.remove(LISTENERS).remove(LISTENINGS).apply();
	}

	public ArrayList<Playlist> getPlaylists() {
		return readList(PLAYLISTS, Playlist.class);
	}

	public void setPlaylists(String json) {
		put(PLAYLISTS, json);
	}

	public void addPlaylist(Playlist playlist) {
		// This reads, changes and writes the whole list. There is no duplicate check, so adding an
		// equal playlist twice stores it twice.
		ArrayList<Playlist> playlists = getPlaylists();
		playlists.add(playlist);
		writeList(PLAYLISTS, playlists);
	}

	public void removePlaylist(Playlist playlist) {
		ArrayList<Playlist> playlists = getPlaylists();
		// Only the first entry equal to the playlist is removed, going by Playlist equality.
		playlists.remove(playlist);
		writeList(PLAYLISTS, playlists);
	}

	public boolean isOwnPlaylist(Playlist playlist) {
		User user = getUser();
		// A playlist is own when it is in the stored list, or when its owner's id equals the
		// logged-in user's id.
		return getPlaylists().contains(playlist) || (user != null && playlist.getUser() != null
				&& playlist.getUser().getUserId() == user.getUserId());
	}

	public ArrayList<Playlist> getFavoritePlaylists() {
		return readList(FAVORITES, Playlist.class);
	}

	public boolean isFavorite(Playlist playlist) {
		return getFavoritePlaylists().contains(playlist);
	}

	public void setFavorites(String json) {
		put(FAVORITES, json);
	}

	public void addFavorite(Playlist playlist) {
		ArrayList<Playlist> favorites = getFavoritePlaylists();
		favorites.add(playlist);
		writeList(FAVORITES, favorites);
	}

	public void removeFavorite(Playlist playlist) {
		ArrayList<Playlist> favorites = getFavoritePlaylists();
		favorites.remove(playlist);
		writeList(FAVORITES, favorites);
	}

	public void removeFavoritePlaylist(Playlist playlist) {
		removeFavorite(playlist);
	}

	/**
	 * Users who listen to me, each with its accepted flag.
	 */
	public ArrayList<User> getListeners() {
		return readList(LISTENERS, User.class);
	}

	public void setListeners(ArrayList<User> listeners) {
		writeList(LISTENERS, listeners);
	}

	public void setListenersJson(String json) {
		put(LISTENERS, json);
	}

	/**
	 * Users I listen to, so each is flagged as added.
	 */
	public ArrayList<User> getListenings() {
		ArrayList<User> listenings = readList(LISTENINGS, User.class);
		for (User user : listenings) {
			// The flag is forced on each read, whatever the stored JSON says.
			user.setAdded(true);
		}
		return listenings;
	}

	public ArrayList<User> getListenedUsers() {
		return getListenings();
	}

	public void setListenings(String json) {
		put(LISTENINGS, json);
	}

	public void addListenedUser(User user) {
		ArrayList<User> listenings = getListenings();
		// The caller's object is flagged too, not only the stored copy.
		user.setAdded(true);
		listenings.add(user);
		writeList(LISTENINGS, listenings);
	}

	public ArrayList<Track> getPopularTracks() {
		return readList(POPULAR_TRACKS, Track.class);
	}

	public void savePopularTracks(String json) {
		put(POPULAR_TRACKS, json);
	}

	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		this.preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		this.preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	private void put(String key, String json) {
		// apply writes to disk later, but the in-memory preferences change at once, so an
		// immediate read sees the value.
		this.preferences.edit().putString(key, json).apply();
	}

	/**
	 * The list stored under key, empty when there is none or it cannot be read.
	 */
	private <T> ArrayList<T> readList(String key, Class<T> type) {
		String json = this.preferences.getString(key, null);
		ArrayList<T> list = null;
		try {
			// An empty string is treated like a missing key and gives an empty list.
			if (json != null && !json.isEmpty()) {
				list = this.mapper.readValue(json,
						this.mapper.getTypeFactory().constructCollectionType(ArrayList.class, type));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<T>() : list;
	}

	private void writeList(String key, ArrayList<?> list) {
		try {
			// When serialising fails, the stored value stays as it was.
			put(key, this.mapper.writeValueAsString(list));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
