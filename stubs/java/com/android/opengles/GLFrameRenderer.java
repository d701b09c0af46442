/*
 * The constructor ignores all its arguments, so hwin and isPlayer stay 0 and false until a caller
 * sets them.
 */
package com.android.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the VR (fisheye) frame renderer. It keeps the modes the screen sets (displayMode,
 * eyeMode, vDegrees) and draws nothing.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

	public int displayMode;
	public int eyeMode;
	public float vDegrees;
	/** Dewarping window handle of FHSDK. */
	public long hwin;
	public boolean isPlayer;

	public GLFrameRenderer(Context context, GLFrameSurface surface, int viewW, int viewH, Handler handler,
			int videoW, int videoH) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
