// Stand-in for the video engine's renderer factory (vendor SDK, no registry serves it).
package org.webrtc.videoengine;

import android.content.Context;

public class ViERenderer {

	/**
	 * The stub ignores useOpenGLES2, while WebRTC's renderer factory uses it to pick a view.
	 */
	public static GLSurfaceViewRender CreateRenderer(Context context, boolean useOpenGLES2) {
		return new GLSurfaceViewRender(context);
	}
}
