// Stand-in for the video engine's GL renderer view (vendor SDK, no registry serves it): a surface that draws nothing.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class GLSurfaceViewRender extends SurfaceView {

	public GLSurfaceViewRender(Context context) {
		super(context);
	}
}
