package com.garlemex.sdk.network.live.model;

/**
 * Base class of all live messages.
 */
public abstract class LiveMessage {
	/**
	 * Type of message, such as LIMITATION.
	 */
	private final String app;
	
	/**
	 * Action of the message, such as PLAY.
	 */
	private final String action;
	
	/**
	 * Default constructor.
	 * 
	 * @param messageApp
	 *        type of message
	 * @param messageAction
	 *        kind of action
	 */
	public LiveMessage(final String messageApp, final String messageAction) {
		super();
		this.app = messageApp;
		this.action = messageAction;
	}
}
