package graphics.render;

import com.kitware.KiwiViewer.KiwiGLSurfaceView;

/**
 * Run on the viewer's queue after a configuration change: draws the model again at the new size.
 */
public class GlSurfaceTask implements Runnable {

	public KiwiGLSurfaceView view;

	public GlSurfaceTask(KiwiGLSurfaceView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.requestRender();
	}
}
