package com.garlemex.sdk.network.live.model;

/**
 * Error request that occurs while interacting with live services. Contains type of the error
 * and additional information as message.
 */
public final class LiveException extends Exception {
    /**
     * Type of error.
     */
    private final LiveErrorType type;

    /**
     * Default constructor.
     *
     * @param errorType
     *         type of error identified.
     * @param message
     *         additional information about the error.
     */
    private LiveException(final LiveErrorType errorType, final String message) {
        // No cause is recorded.
        super(message, null);
        this.type = errorType;
    }

    /**
     * Public constructor delegating to the private one.
     *
     * @param errorType
     *         type of error identified.
     * @param message
     *         additional information about the error.
     * @param ignored
     *         not used.
     */
    public LiveException(final LiveErrorType errorType, final String message, final byte ignored) {
        this(errorType, message);
    }

    /**
     * Gets value of type property.
     *
     * @return value of type.
     */
    public LiveErrorType getType() {
        return this.type;
    }

    @Override
    public boolean equals(final Object other) {
        // Two exceptions are equal when they have the same class, the same type and equal
        // messages, with null matching only null.
        boolean isEqual = true;
        if (this == other) {
            isEqual = true;
        } else if (other == null) {
            isEqual = false;
        } else if (getClass() != other.getClass()) {
            isEqual = false;
        } else {
            final LiveException lvexp = (LiveException) other;
            if (this.type != lvexp.type) {
                isEqual = false;
            } else {
                if ((getMessage() == null) && (lvexp.getMessage() != null)) {
                    isEqual = false;
                } else if ((getMessage() != null) && !getMessage().equals(lvexp.getMessage())) {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Only the type is hashed. This agrees with equals, because equal exceptions always share
        // a type.
        final int prime = 31;
        int hashcode = 1;
        hashcode = prime * hashcode + ((this.type == null) ? 0 : this.type.hashCode());
        return hashcode;
    }

    @Override
    public String toString() {
        return "LiveException [type=" + this.type + ", getMessage()=" + getMessage() + "]";
    }
}
