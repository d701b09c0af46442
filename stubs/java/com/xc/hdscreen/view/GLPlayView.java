package com.xc.hdscreen.view;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

/**
 * Stand-in for the player's video view of one playerId; nothing is drawn on it.
 */
public class GLPlayView extends SurfaceView {

	public final int playerId;

	public GLPlayView(Context context, int playerId, int width, int height, Handler handler, String mode) {
		super(context);
		this.playerId = playerId;
	}
}
