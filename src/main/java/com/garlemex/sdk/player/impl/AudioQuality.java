package com.garlemex.sdk.player.impl;

/**
 * The audio quality.
 *
 */
public enum AudioQuality {

    /** The MOD format. */
    MOD(0),

    /** The RADIO format. */
    RADIO(1);

    /**
     * Integer code for each quality: MOD is 0 and RADIO is 1.
     */
    private final int value;

    private AudioQuality(int value) {
        this.value = value;
    }

    /**
     * Gets the native value.
     *
     * @return the native value
     */
    public int getValue() {
        return value;
    }
}
