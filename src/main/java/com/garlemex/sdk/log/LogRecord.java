package com.garlemex.sdk.log;

import com.garlemex.sdk.player.impl.AudioQuality;

/**
 * Listening log record.
 */
public final class LogRecord {
    /**
     * Listened song id.
     */
    private final long songId;

    /**
     * Elapsed time since the beginning of the listening.
     */
    private long listeningTime;

    /**
     * Play mode.
     */
    private final AudioQuality mode;

    /**
     * Whether the song is listened as preview.
     */
    private boolean preview;

    /**
     * default constructor.
     * 
     * @param songId
     *            id of the listened song.
     * @param mode
     *            the track quality.
     * @param preview
     *            is track listened as preview.
     */
    public LogRecord(final long songId, final AudioQuality mode, final boolean preview) {
        this.songId = songId;
        this.mode = mode;
        this.preview = preview;
    }

    /**
     * Get the songId property.
     * 
     * @return the songId
     */
    public final long getSongId() {
        return this.songId;
    }

    /**
     * Add listening time to the current elapsed listening time.
     * 
     * @param listeningTime
     *            listening time to add.
     */
    public final void addListeningTime(final long listeningTime) {
        // Zero and negative amounts are ignored, so the total never decreases. For example, adding
        // 30, -5 and 10 gives 40.
        if (listeningTime > 0) {
            this.listeningTime += listeningTime;
        }
    }

    /**
     * Get the mode property.
     * 
     * @return the mode of the listened song.
     */
    public final AudioQuality getMode() {
        return this.mode;
    }

    /**
     * Get the preview property.
     * 
     * @return true if the song is listened as preview.
     */
    public final boolean isPreview() {
        return this.preview;
    }

    /**
     * Get the listeningTime property.
     * 
     * @return the listeningTime property.
     */
    public final long getListeningTime() {
        return this.listeningTime;
    }

    @Override
    public final String toString() {
        return "LogRecord [songId=" + this.songId + ", listeningTime=" + this.listeningTime
                + ", mode=" + this.mode + ", preview=" + this.preview + "]";
    }
}
