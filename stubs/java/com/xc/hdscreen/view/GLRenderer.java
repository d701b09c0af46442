package com.xc.hdscreen.view;

/**
 * Stand-in for the player's video renderer: there are no frames to draw.
 */
public class GLRenderer {

	/** Draws player playerId's last frame into the given area. */
	public static void renderVideo(int playerId, int x, int y, int width, int height) {
	}
}
