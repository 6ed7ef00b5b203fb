package stubs.device;

import android.opengl.GLSurfaceView;

/**
 * Stand-in for the device's GL host. Under Robolectric a GLSurfaceView never gets a surface, so
 * its renderer callbacks never fire. This calls them as the GL thread would, all from one
 * thread: onSurfaceCreated, onSurfaceChanged with the view's size, then onDrawFrame about every
 * 16 ms until stopped.
 */
public class GLHost implements Runnable {

	private static final long FRAME_MILLIS = 16;

	private final GLSurfaceView.Renderer renderer;
	private final int width;
	private final int height;
	private volatile boolean running;
	private volatile Throwable failure;
	private Thread thread;

	public GLHost(GLSurfaceView.Renderer renderer, int width, int height) {
		this.renderer = renderer;
		this.width = width;
		this.height = height;
	}

	public void start() {
		running = true;
		thread = new Thread(this, "GLThread");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, width, height);
			while (running) {
				renderer.onDrawFrame(null);
				Thread.sleep(FRAME_MILLIS);
			}
		} catch (InterruptedException e) {
			// Stopped.
		} catch (Throwable t) {
			failure = t;
			t.printStackTrace();
		}
	}

	/**
	 * The error that ended the GL thread, or null while it runs or after a clean stop.
	 */
	public Throwable getFailure() {
		return failure;
	}

	public void stop() throws InterruptedException {
		running = false;
		if (thread != null) {
			thread.join(2000);
		}
	}
}
