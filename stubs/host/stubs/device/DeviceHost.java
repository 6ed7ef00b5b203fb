package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.Camera2D;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.view.View;

/**
 * Stand-in for the device that runs a GameSuite under Robolectric: it launches the activity, lets
 * a GLHost drive the renderer, keeps the main looper turning, and delivers taps and keys to the
 * GLSurfaceView as a finger and a keyboard would. Call it from the Robolectric main thread.
 */
public class DeviceHost {

	private final ActivityController<? extends GameSuite> controller;
	private final GameSuite suite;
	private final android.view.View glView;
	private final GLHost gl;

	private DeviceHost(ActivityController<? extends GameSuite> controller) {
		this.controller = controller;
		this.suite = controller.get();
		this.glView = ((ViewGroup) suite.findViewById(android.R.id.content)).getChildAt(0);
		this.gl = new GLHost(suite, glView.getWidth(), glView.getHeight());
	}

	/**
	 * Creates, starts and lays out the activity, then starts its GL thread.
	 */
	public static DeviceHost launch(Class<? extends GameSuite> activity) {
		// Unclosed-resource reports go to the log, as on a device, not to standard error.
		dalvik.system.CloseGuard.setReporter(new dalvik.system.CloseGuard.Reporter() {
			public void report(String message, Throwable allocationSite) {
				android.util.Log.w("CloseGuard", message, allocationSite);
			}

			public void report(String message) {
				android.util.Log.w("CloseGuard", message);
			}
		});
		// What a device has and Robolectric lacks: an ANDROID_ID (hex), media that plays, and a known location.
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "5a1ec0de0d15ea5e");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(53.34);
		fix.setLongitude(-6.26);
		fix.setAccuracy(40);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).simulateLocation(fix);

		DeviceHost host = new DeviceHost(Robolectric.buildActivity(activity).setup());
		host.gl.start();
		return host;
	}

	public GameSuite getSuite() {
		return suite;
	}

	/**
	 * The screen that receives input now: the current screen's topmost modal, or the screen.
	 */
	public GameScreen getTopScreen() {
		if (suite.getCurrentGame() == null || suite.getCurrentGame().getCurrentScreen() == null) {
			return null;
		}
		return suite.getCurrentGame().getCurrentScreen().getTopMostScreen();
	}

	/**
	 * Runs the main looper and lets the other threads work for the given time.
	 */
	public void idle(double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Idles until the condition holds or the time is up; returns whether it holds.
	 */
	public boolean waitFor(BooleanSupplier condition, double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/**
	 * Runs this on the game loop, where the app makes its own calls, and waits until it has run
	 * (false if the loop does not run). With nothing to run, it waits until the step the loop is
	 * in is over, so that a screen it has just put up has also resumed and laid itself out.
	 */
	public boolean onGameLoop(Runnable work) {
		AtomicBoolean ran = new AtomicBoolean();
		new Task(suite.getGameThreadExecutor()) {
			protected void run() {
				work.run();
				ran.set(true);
			}
		}.start();
		return waitFor(ran::get, 10);
	}

	/**
	 * Waits for a view with this id on the topmost screen; null when none shows in time.
	 */
	public <T extends View> T waitForView(String id, double seconds) {
		waitFor(() -> findView(id) != null, seconds);
		return findView(id);
	}

	/**
	 * The view with this id on the screen that takes input, or on a screen beneath it that a
	 * finger reaches because the screens above let touches through (as the on-screen keyboard
	 * does, so the form's other fields stay tappable).
	 */
	public <T extends View> T findView(String id) {
		GameScreen screen = getTopScreen();
		while (screen instanceof ViewController && screen.contentIsLoaded()) {
			T view = find((ViewController) screen, id);
			if (view != null || absorbsTouches((ViewController) screen)) {
				return view;
			}
			screen = screen.getParentScreen();
		}
		return null;
	}

	/** "a/b" is the view b inside the view a, for ids a screen repeats (the info pages' menus). */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(ViewController screen, String id) {
		View view = null;
		for (String part : id.split("/")) {
			view = view == null ? screen.getViewById(part) : view.getViewById(part);
			if (view == null) {
				return null;
			}
		}
		return (T) view;
	}

	private static boolean absorbsTouches(ViewController screen) {
		try {
			Field absorb = LayoutManager.class.getDeclaredField("absorbTouchEvents");
			absorb.setAccessible(true);
			return absorb.getBoolean(screen.getLayoutManager());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The first view with this id on the topmost screen that shows (itself and all its parents
	 * visible), for ids a screen repeats, such as each pie slice's handle; null if none shows.
	 */
	public <T extends View> T findVisibleView(String id) {
		GameScreen screen = getTopScreen();
		if (!(screen instanceof ViewController) || !screen.contentIsLoaded()) {
			return null;
		}
		View root = ((ViewController) screen).getLayoutManager().getSceneRoot();
		return root == null ? null : findVisible(root, id);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T findVisible(View view, String id) {
		if (!view.isVisible()) {
			return null;
		}
		if (id.equalsIgnoreCase(view.identifier)) {
			return (T) view;
		}
		for (View child : view.getChildren()) {
			T found = findVisible(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A finger down and up at the view's centre on the screen.
	 */
	public void tap(View view) {
		Vector2 world = view.positionInWindow();
		tapAt(world.x, world.y);
	}

	/**
	 * A finger down and up at a point in world units.
	 */
	public void tapAt(float worldX, float worldY) {
		float[] at = toPixels(worldX, worldY);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0);
		glView.dispatchTouchEvent(down);
		idle(0.05);
		glView.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/**
	 * A finger pressed at the view's centre, moved by (dx, dy) world units in steps, then lifted.
	 */
	public void drag(View view, float dx, float dy) {
		drag(view, dx, dy, 10);
	}

	/**
	 * The same in the given number of steps: a finer finger, for views that take the pointer only
	 * after it has moved a little (a stamp dragged off the board).
	 */
	public void drag(View view, float dx, float dy, int steps) {
		Vector2 start = view.positionInWindow();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= steps + 1; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			float[] at = toPixels(start.x + dx * Math.min(i, steps) / steps, start.y + dy * Math.min(i, steps) / steps);
			MotionEvent event = MotionEvent.obtain(down, down + i * 30L, action, at[0], at[1], 0);
			glView.dispatchTouchEvent(event);
			event.recycle();
			idle(0.03);
		}
	}

	/**
	 * A finger pressed at the view's centre, moved along legs (dx1, dy1, dx2, dy2, ... world
	 * units, each in steps), then lifted: e.g. up off a board first, then across to a bin.
	 */
	public void dragAlong(View view, float... legs) {
		Vector2 at = view.positionInWindow();
		dragAlong(at.x, at.y, legs);
	}

	/**
	 * The same from a point in world units.
	 */
	public void dragAlong(float x, float y, float... legs) {
		long down = SystemClock.uptimeMillis();
		int steps = 30, n = 0;
		dispatch(down, n++, MotionEvent.ACTION_DOWN, x, y);
		for (int leg = 0; leg + 1 < legs.length; leg += 2) {
			for (int i = 1; i <= steps; i++) {
				dispatch(down, n++, MotionEvent.ACTION_MOVE, x + legs[leg] * i / steps, y + legs[leg + 1] * i / steps);
			}
			x += legs[leg];
			y += legs[leg + 1];
		}
		dispatch(down, n, MotionEvent.ACTION_UP, x, y);
	}

	private void dispatch(long down, int n, int action, float worldX, float worldY) {
		float[] at = toPixels(worldX, worldY);
		MotionEvent event = MotionEvent.obtain(down, down + n * 30L, action, at[0], at[1], 0);
		glView.dispatchTouchEvent(event);
		event.recycle();
		idle(0.03);
	}

	/** Screen pixels of a point in world units, as tap computes them. */
	private float[] toPixels(float worldX, float worldY) {
		Camera2D camera = suite.getGraphicsContext().getCamera();
		return new float[] {
				(worldX - camera.center.x + camera.frustumWidth * camera.zoom / 2) / (camera.frustumWidth * camera.zoom) * glView.getWidth(),
				(1 - (worldY - camera.center.y + camera.frustumHeight * camera.zoom / 2) / (camera.frustumHeight * camera.zoom)) * glView.getHeight()};
	}

	/**
	 * Text as a keyboard enters it: key events for each character to the GLSurfaceView.
	 */
	public void type(String text) {
		KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
		for (KeyEvent event : events) {
			glView.dispatchKeyEvent(event);
		}
	}

	/**
	 * The back key, pressed and released.
	 */
	public void back() {
		glView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		glView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The error that stopped the GL thread, if any.
	 */
	public Throwable getGLFailure() {
		return gl.getFailure();
	}

	/**
	 * Closes the activity while frames are still driven, then stops the GL thread.
	 */
	public void shutdown() throws InterruptedException {
		if (gl.getFailure() != null) {
			// No frames run any more, and GameSuite.onPause would wait for one for ever.
			return;
		}
		if (!suite.isFinishing()) {
			suite.finish();
		}
		controller.pause().stop().destroy();
		gl.stop();
	}

	@SuppressWarnings("unchecked")
	private static void runService(Intent intent) {
		try {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idle();
		// A started service is only recorded under Robolectric; the device runs it.
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			runService(started);
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
