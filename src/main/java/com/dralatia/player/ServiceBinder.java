package com.dralatia.player;

import android.os.Binder;

/**
 * Handed out by onBind so bound clients call the service directly in the same process.
 */
public final class ServiceBinder extends Binder {
	
	final DralatiaPlayerService service;
	
	public ServiceBinder(DralatiaPlayerService cogimixplayerservice) {
		
		this.service = cogimixplayerservice;
	}
	
	public final DralatiaPlayerService getService() {
		
		return service;
	}
}
