/*
 * Hands its drawing surface to the player service. It registers itself as its holder's callback,
 * then passes the holder to the service when the surface is created and null when it is destroyed.
 * The service must be set before the surface is created, or that first callback does nothing.
 */
package com.dralatia.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dralatia.player.DralatiaPlayerService;

public class DralatiaSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

	private DralatiaPlayerService playerService;
	
	public DralatiaSurfaceView(Context context) {
		this(context, null, 0);
	}

	public DralatiaSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors delegate here, so the RGB_565 format and the callback
	 * registration happen exactly once per view.
	 */
	public DralatiaSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.RGB_565);
		holder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (playerService != null) {
            playerService.setDisplay(holder);
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (playerService != null) {
	        // Null tells the service the surface is gone.
	        playerService.setDisplay(null);
		}
	}

	public final void setPlayerService(DralatiaPlayerService playerService) {
        this.playerService = playerService;
    }

}
