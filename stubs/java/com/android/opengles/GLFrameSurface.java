package com.android.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * Stand-in for the VR surface. It keeps its auto-rotation flag but starts no GL thread (there is
 * no GPU to draw on), so nothing is drawn.
 */
public class GLFrameSurface extends GLSurfaceView {

	/** Auto-rotation is on. */
	public boolean isRun;

	/**
	 * The surface callbacks below are empty, unlike GLSurfaceView's, which pass surface events to
	 * its GL thread; setRenderer ignores its renderer.
	 */
	public GLFrameSurface(Context context) {
		super(context);
	}

	public void setRenderer(GLFrameRenderer renderer) {
	}

	/** Starts the auto-rotation when isRun is set; the renderer would turn the view. */
	public void runSmooth() {
	}

	/** Stops following the phone's motion sensor. */
	public void unRigisterListener() {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
