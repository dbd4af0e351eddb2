/*
 * Returned from the player service's onBind so bound clients reach the service instance through
 * getService.
 */
package com.dralatia.player;

import android.os.Binder;

public final class ServiceBinder extends Binder {
	
	final DralatiaPlayerService service;
	
	public ServiceBinder(DralatiaPlayerService service) {
		
		this.service = service;
	}
	
	public final DralatiaPlayerService getService() {
		
		return service;
	}
}
