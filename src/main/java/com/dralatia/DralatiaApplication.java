package com.dralatia;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.dralatia.controller.SearchController;
import com.dralatia.controller.UserController;
import com.dralatia.model.plugin.Plugin;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds what the whole app shares: the HTTP clients (their cookies keep the server session across
 * launches), the controllers built on them, the image loader, the glyph font and the plugin list.
 */
public class DralatiaApplication extends Application {

	/**
	 * A cache MainActivity flushes when it stops.
	 */
	public interface Cache {
		void flush();
	}

	public static boolean isTablet;

	private PersistentCookieStore cookieStore;
	private AsyncHttpClient client;
	private AsyncHttpClient syncClient;
	private UserController userController;
	private SearchController searchController;
	private Typeface glyphiconTypeface;
	private ArrayList<Plugin> plugins = new ArrayList<Plugin>();

	/**
	 * The decoded images held in memory; a stopped screen shows none of them.
	 */
	private final Cache imageCache = new Cache() {
		@Override
		public void flush() {
			ImageLoader.getInstance().clearMemoryCache();
		}
	};

	/**
	 * The stored cookies; expired ones are dropped.
	 */
	private final Cache cookieCache = new Cache() {
		@Override
		public void flush() {
			// Passing the current time drops only the cookies already expired at flush time.
			cookieStore.clearExpired(new Date());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Large and extra-large screen layouts both count as tablets. The flag is written only
		// here, once per process, so a later configuration change does not update it.
		isTablet = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		// This must run before any ImageLoader.getInstance() use, including the image cache's
		// flush.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// Both clients share one persistent store, so the login cookie outlives the process.
		cookieStore = new PersistentCookieStore(this);
		client = new AsyncHttpClient();
		client.setCookieStore(cookieStore);
		syncClient = new SyncHttpClient();
		syncClient.setCookieStore(cookieStore);

		// The controllers take the clients in their constructor, so they come last.
		userController = new UserController(this);
		searchController = new SearchController(this);
	}

	public AsyncHttpClient getClient() {
		return client;
	}

	public AsyncHttpClient getSyncClient() {
		return syncClient;
	}

	public UserController getUserController() {
		return userController;
	}

	public SearchController getSearchController() {
		return searchController;
	}

	public Typeface getGlyphiconTypeface() {
		if (glyphiconTypeface == null) {
			// The font is read from the assets on first use and kept, so later calls reuse the
			// same Typeface.
			glyphiconTypeface = Typeface.createFromAsset(getAssets(), "fonts/glyphicons-halflings-regular.ttf");
		}
		return glyphiconTypeface;
	}

	public Cache getImageCache() {
		return imageCache;
	}

	public Cache getCookieCache() {
		return cookieCache;
	}

	public void setPlugins(ArrayList<Plugin> plugins) {
		// The list object itself is kept, so clearUserData later empties the caller's list as
		// well.
		this.plugins = plugins;
	}

	/**
	 * Forgets the logged-out user's cookies and plugins; SessionManager clears the rest.
	 */
	public void clearUserData() {
		// The store is shared by both clients, so neither sends the old session cookie afterwards.
		cookieStore.clear();
		plugins.clear();
	}
}
