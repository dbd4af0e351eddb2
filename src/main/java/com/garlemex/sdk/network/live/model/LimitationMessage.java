package com.garlemex.sdk.network.live.model;

/**
 * Limitation message recevied from WebSocket server.
 */
public final class LimitationMessage extends LiveMessage {
    /**
     * User ID of the message.
     */
    private final long userId;

    /**
     * Song ID of the message.
     */
    private final long songId;

    /**
     * UniqID of the message.
     */
    private final long uniqId;

    /**
     * Default constructor.
     *
     * @param action
     *         message action, such as PLAY.
     * @param userId
     *         user ID.
     * @param songId
     *         song ID.
     * @param uniqId
     *         unique ID.
     */
    public LimitationMessage(final String action, final long userId, final long songId,
            final long uniqId) {
        super("LIMITATION", action);
        this.userId = userId;
        this.songId = songId;
        this.uniqId = uniqId;
    }

    /**
     * Get the uniqId property.
     *
     * @return the uniqId
     */
    public long getUniqId() {
        return this.uniqId;
    }
}
