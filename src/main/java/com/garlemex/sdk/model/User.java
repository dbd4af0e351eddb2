package com.garlemex.sdk.model;

/**
 * The current Deezer user.
 */
public final class User {

    /**
     * User id.
     */
    private final long id;

    /**
     * @param id the user id.
     */
    public User(final long id) {
        // The id is set only here; there is no setter.
        this.id = id;
    }

    /**
     * @return the user id.
     */
    public long getId() {
        return this.id;
    }
}
