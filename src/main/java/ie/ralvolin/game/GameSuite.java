package ie.ralvolin.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import ie.ralvolin.game.asset.decoder.DecoderFactory;
import ie.ralvolin.game.asset.decoder.FontDecoder;
import ie.ralvolin.game.asset.decoder.LayoutDecoder;
import ie.ralvolin.game.asset.decoder.MusicDecoder;
import ie.ralvolin.game.asset.decoder.SoundDecoder;
import ie.ralvolin.game.asset.decoder.SpriteSheetDecoder;
import ie.ralvolin.game.asset.decoder.TextDecoder;
import ie.ralvolin.game.asset.decoder.TextDecoder.TypeDecoder;
import ie.ralvolin.game.asset.decoder.TextureDecoder;
import ie.ralvolin.game.asset.decoder.TextureRegionDecoder;
import ie.ralvolin.game.asset.resource.CacheResourceLoader;
import ie.ralvolin.game.asset.resource.FileResourceLoader;
import ie.ralvolin.game.asset.resource.HTTPResourceLoader;
import ie.ralvolin.game.asset.resource.LoaderFactory;
import ie.ralvolin.game.audio.Audio;
import ie.ralvolin.game.component.IDrawable.LoadState;
import ie.ralvolin.game.core.device.Device;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.io.file.FileIO;
import ie.ralvolin.game.core.io.network.NetworkIO;
import ie.ralvolin.game.core.logging.LogCatRecorder;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.ApplicationSettings;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.core.task.BackgroundTaskExecutor;
import ie.ralvolin.game.core.task.GLTaskExecutor;
import ie.ralvolin.game.core.task.GameLoopTaskExecutor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.task.TaskExecutor;
import ie.ralvolin.game.core.task.TaskQueue;
import ie.ralvolin.game.feedback.Vibrator;
import ie.ralvolin.game.graphics.GraphicsContext;
import ie.ralvolin.game.graphics.Screen;
import ie.ralvolin.game.graphics.layout.ParameterizedTemplate;
import ie.ralvolin.game.graphics.texturing.Texture;
import ie.ralvolin.game.graphics.texturing.text.FontGenerator;
import ie.ralvolin.game.graphics.texturing.text.FontTexture;
import ie.ralvolin.game.graphics.texturing.text.TextTexture;
import ie.ralvolin.game.graphics.texturing.text.TypefaceCache;
import ie.ralvolin.game.location.LocationManager;
import ie.ralvolin.game.networking.api.API;
import ie.ralvolin.game.networking.api.asset.APIResourceLoader;

import java.io.File;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A collection of related games that share a set of contexts.
 */
public abstract class GameSuite extends Activity implements GLSurfaceView.Renderer
{
	/** The tag used for logging purposes. */
	private static final String TAG = "GameSuite";

	/** The target frame rate for updates. */
	private static final int TARGET_FPS = 60;

	/** The states that this suite can take. */
	public enum SuiteState
	{
		/**
		 * Initialized goes to Running in onSurfaceCreated. Running goes to Paused or Finished in
		 * onPause. The GL thread moves Paused and Finished to Idle once content is unloaded. Idle
		 * returns to Running on the next onSurfaceCreated.
		 */
		Initialized, Running, Paused, Finished, Idle
	}

	/** The current game to perform updates for. */
	private Game currentGame;

	/** The stack of games. */
	private Stack<Game> gameStack = new Stack<Game>();

	/** The current suite state. */
	private SuiteState state = SuiteState.Initialized;

	/** Used to synchronize updates of the suite state. */
	private final Object stateChanged = new Object();

	/** Used to synchronize drawing and lifecycle events. */
	private final Object drawLock = new Object();

	/**
	 * The queue of commands which must be executed on the OpenGL thread.
	 */
	private final TaskQueue glQueue = new TaskQueue( TaskQueue.Policy.RUN_ALL );

	/**
	 * The queue of commands which must be executed on the threading the main
	 * gameloop is executing on.
	 */
	private final TaskQueue gameQueue = new TaskQueue( TaskQueue.Policy.RUN_ALL );

	/**
	 * The map of services available from within the suite, registered by
	 * name.
	 */
	private Map<String, Object> services = new TreeMap<String, Object>();

	/** The Thread for the game loop updates. */
	private Thread gameThread;

	/** The Thread for the OpenGL rendering. */
	private Thread glThread;

	/** The view used for the games rendering. */
	private GLSurfaceView glView;

	/** The context for the graphics rendering. */
	private GraphicsContext graphicsContext;

	/** The input manager for the game. */
	private Input input;

	/** The manager for the screen. */
	private Screen screen;

	/** The manager for application settings. */
	private Settings settings;

	/** The manager for file interaction. */
	private FileIO fileIO;

	/** The manager for network interaction. */
	private NetworkIO networkIO;

	/** The manager for audio routines. */
	private Audio audio;

	/** The handler for device details. */
	private Device device;

	/** The manager for the devices vibration functionality. */
	protected Vibrator vibrator;

	/** The location manager for the device. */
	protected LocationManager location;

	/** The WakeLock used to ensure the device stayed awake. */
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Logger.addRecorder( new LogCatRecorder() );

		// The shared executors are bound to this suite before any service or game can queue a
		// task.
		GameLoopTaskExecutor.getInstance().setGameSuite( this );
		GLTaskExecutor.getInstance().setGameSuite( this );

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );

		glView = new GLSurfaceView( this ) {
			@Override
			public InputConnection onCreateInputConnection( EditorInfo outAttrs )
			{
				BaseInputConnection connection = new BaseInputConnection( this, false ) {
					@Override
					public boolean deleteSurroundingText( int beforeLength, int afterLength )
					{
						// On API 16 and later, a single-character backspace is turned into a DEL
						// key down/up pair so that key-event listeners see it. Other deletions
						// take the default path.
						if( Integer.parseInt( Build.VERSION.SDK ) >= 16
								&& beforeLength == 1
								&& afterLength == 0 )
						{
							sendDownUpKeyEventForBackwardCompatibility( KeyEvent.KEYCODE_DEL );
							return true;
						}
						return super.deleteSurroundingText( beforeLength, afterLength );
					}

					@TargetApi( 11 )
					private void sendDownUpKeyEventForBackwardCompatibility( int code )
					{
						final long eventTime = SystemClock.uptimeMillis();
						super.sendKeyEvent( new KeyEvent(
								eventTime,
								eventTime,
								KeyEvent.ACTION_DOWN,
								code,
								0,
								0,
								KeyCharacterMap.VIRTUAL_KEYBOARD,
								0,
								KeyEvent.FLAG_SOFT_KEYBOARD
										| KeyEvent.FLAG_KEEP_TOUCH_MODE ) );
						// The up event keeps the down event's time as its downTime, so both form
						// one key press.
						super.sendKeyEvent( new KeyEvent(
								SystemClock.uptimeMillis(),
								eventTime,
								KeyEvent.ACTION_UP,
								code,
								0,
								0,
								KeyCharacterMap.VIRTUAL_KEYBOARD,
								0,
								KeyEvent.FLAG_SOFT_KEYBOARD
										| KeyEvent.FLAG_KEEP_TOUCH_MODE ) );
					}
				};
				return connection;
			}
		};
		glView.setDebugFlags( GLSurfaceView.DEBUG_CHECK_GL_ERROR );
		glView.setEGLContextClientVersion( 2 );
		glView.setRenderer( this );
		glView.getHolder().setFormat( PixelFormat.RGBA_8888 );
		glView.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );

		File appFiles = getApplicationContext().getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache directory is used instead.
		if( appFiles == null )
		{
			appFiles = getApplicationContext().getCacheDir();
		}

		// Setup the Game Suites services
		input = new Input( getApplicationContext(), glView );
		// The view is not laid out yet, so this size may be zero. resetCamera sets the real size
		// once the surface changes.
		screen = new Screen( glView.getWidth(), glView.getHeight() );
		settings = new ApplicationSettings( getApplicationContext(), getSuiteName() );
		audio = new Audio( this, settings );
		device = new Device( this, settings );
		vibrator = new Vibrator( getApplicationContext() );
		fileIO = new FileIO( appFiles.getAbsolutePath() + File.separator, getAssets() );
		networkIO = new NetworkIO();
		location = new LocationManager( this );
		graphicsContext = new GraphicsContext( this );
		TypefaceCache.initialize( getAssets() );

		// Configure the file handlers for various types
		DecoderFactory decoderFactory = new DecoderFactory();
		LoaderFactory loaderFactory = new LoaderFactory();
		decoderFactory.register( new TextureDecoder( this ) );
		// TextureRegionDecoder and SpriteSheetDecoder look up the TextureDecoder, so it must be
		// registered before them.
		decoderFactory.register( new TextureRegionDecoder( (TextureDecoder) decoderFactory.decoder( Texture.class ) ) );
		decoderFactory.register( new SpriteSheetDecoder( (TextureDecoder) decoderFactory.decoder( Texture.class ) ) );
		decoderFactory.register( new LayoutDecoder() );
		decoderFactory.register( new SoundDecoder( audio ) );
		decoderFactory.register( new MusicDecoder( audio ) );
		decoderFactory.register( new FontDecoder( this ) );
		decoderFactory.register( new TextDecoder<ParameterizedTemplate>(
				new TypeDecoder<ParameterizedTemplate>( ParameterizedTemplate.class ) {
					@Override
					public ParameterizedTemplate decode( String content )
					{
						return new ParameterizedTemplate( content );
					}
				} ) );
		setService( "AssetDecoderFactory", decoderFactory );

		CacheResourceLoader cacheLoader = new CacheResourceLoader( fileIO );
		HTTPResourceLoader httpLoader = new HTTPResourceLoader( networkIO, true, cacheLoader );
		FileResourceLoader assetLoader = new FileResourceLoader( fileIO );
		loaderFactory.register( "cache", cacheLoader );
		loaderFactory.register( "http", httpLoader );
		loaderFactory.register( "https", httpLoader );
		// A resource with an empty scheme is loaded from assets, the same as "assets".
		loaderFactory.register( "", assetLoader );
		loaderFactory.register( "assets", assetLoader );
		loaderFactory.register( "api", new APIResourceLoader( API.getInstance(), cacheLoader ) );
		setService( "ResourceLoaderFactory", loaderFactory );

		setContentView( glView );

		PowerManager powerManager = (PowerManager) getSystemService( Context.POWER_SERVICE );
		wakeLock = powerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK, "GameSuite" );

		Logger.info( TAG, "onCreate" );
		initialize();
	}

	/**
	 * Called whenever there is an update tick, the dt should be used internally
	 * to configure behavior such as speed and direction which is independent of
	 * the frame rate.
	 * @param dt The time since this was last called ( in seconds ).
	 * @return true if anything within the game required a redraw.
	 */
	public boolean update( double dt )
	{
		boolean updated = false;
		// While a game is loading, update reports no change, so nothing is rendered unless queued
		// tasks ran.
		if( currentGame.getLoadState() == LoadState.LOADED )
		{
			updated = currentGame.update( dt );
		}
		return updated;
	}

	/**
	 * Draws the game, this should be the only place OpenGL commands occur.
	 */
	public void draw()
	{
		// Handle rendering
		if( currentGame.getLoadState() == LoadState.LOADED )
		{
			// Runs only on the GL thread. The MVP matrix is built before the game draws and
			// flushed after it.
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
			graphicsContext.getCamera().generateMVPMatrix();
			currentGame.draw();
			graphicsContext.flush();
		}
	}

	/**
	 * Recalculates the matrices for the current camera, invoke this method
	 * whenever the field of view or orientation is changed for the camera.
	 */
	public void resetCamera()
	{
		// Set the new view-port.
		screen.setWidth( glView.getWidth() );
		screen.setHeight( glView.getHeight() );
		// The viewport must be updated before the camera is rebuilt from the same screen size.
		GLES20.glViewport( 0, 0, screen.getWidth(), screen.getHeight() );

		// Update the projection matrix
		graphicsContext.resetCamera( screen );

		// Initialize text rendering process
		float pixelsPerWorldUnit = screen.getWidth() / graphicsContext.getCamera().frustumWidth;
		TextTexture.initialize( pixelsPerWorldUnit );
		FontTexture.initialize( pixelsPerWorldUnit );
	}

	@Override
	protected void onStop()
	{
		Logger.info( TAG, "onStop" );
		// Background tasks are shut down whenever the activity is no longer visible.
		BackgroundTaskExecutor.getInstance().shutdown();
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		Logger.info( TAG, "onPause" );
		// Initialized and Idle have no running loop or loaded content, so onPause returns without
		// waiting.
		synchronized( stateChanged )
		{
			// Initialized and Idle may occur in the background so will not need
			// to be paused
			if( state != SuiteState.Initialized
					&& state != SuiteState.Idle )
			{
				if( isFinishing() )
				{
					state = SuiteState.Finished;
				}
				else
				{
					state = SuiteState.Paused;
				}
				// Blocks the UI thread until the GL thread has seen the new state in onDrawFrame
				// and set Idle. The game loop leaves its loop once the state is no longer Running
				// and then requests one last render, which drives that frame. An interruption only
				// retries the wait.
				while( true )
				{
					try
					{
						stateChanged.wait();
						break;
					}
					catch( InterruptedException e )
					{
						// Retry on an interruption, as we must wait until the
						// state changes
					}
				}
			}
		}

		// These calls come after the wait. If glView.onPause ran first, the GL thread would stop
		// before handling Paused or Finished, and the wait above would never be notified.
		wakeLock.release();
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Logger.info( TAG, "onResume" );
		// Paired with the release in onPause. FULL_WAKE_LOCK keeps the screen on while the suite
		// is in the foreground.
		wakeLock.acquire();
		glView.onResume();
		super.onResume();
	}

	/**
	 * The activity is never closed by the back key, only by popGame on an empty stack.
	 */
	@Override
	public void onBackPressed()
	{
		// Back presses are ignored
	}

	@Override
	public void onDrawFrame( GL10 gl )
	{
		// The state is copied under the lock and acted on outside it, so the lock is only held
		// again for the transition to Idle.
		SuiteState state = SuiteState.Initialized;
		synchronized( stateChanged )
		{
			state = this.state;
		}

		// Handle drawing
		if( state == SuiteState.Running )
		{
			synchronized( drawLock )
			{
				glQueue.execute();
				draw();
			}
		}

		// Every game is unloaded, but the stack is kept. onSurfaceCreated reloads the current
		// game, and popGame reloads a stacked game when its state is UNLOADED.
		if( state == SuiteState.Paused )
		{
			currentGame.pause();
			currentGame.unloadContent();
			pause();
			for( Game game : gameStack )
			{
				game.unloadContent();
			}
			synchronized( stateChanged )
			{
				this.state = SuiteState.Idle;
				stateChanged.notifyAll();
			}
		}

		// Destroys the current game and every stacked game. The GL queue is cleared so no queued
		// task runs against a destroyed game.
		if( state == SuiteState.Finished )
		{
			currentGame.pause();
			currentGame.unloadContent();

			pause();
			currentGame.onDestroy();
			glQueue.clear();
			while( gameStack.size() > 0
					&& currentGame != null )
			{
				currentGame = gameStack.pop();
				currentGame.unloadContent();
				currentGame.onDestroy();
			}
			stop();
			synchronized( stateChanged )
			{
				this.state = SuiteState.Idle;
				stateChanged.notifyAll();
			}
		}
	}

	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height )
	{
		synchronized( stateChanged )
		{
			Logger.info( TAG, "onSurfaceChanged" );
			// The surface can change on a new GL thread, so the thread is recorded again here.
			glThread = Thread.currentThread();
			resetCamera();
		}
	}

	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		Logger.info( TAG, "onSurfaceCreated" );
		synchronized( stateChanged )
		{
			graphicsContext.onSurfaceCreated( this );
			resetCamera();

			// Reset the font caches
			DecoderFactory decoderFactory = getService( "AssetDecoderFactory" );
			if( decoderFactory != null )
			{
				FontDecoder decoder = (FontDecoder) decoderFactory.decoder( FontGenerator.class );
				if( decoder != null )
				{
					decoder.getVictimCache().dispose();
				}
			}

			// A surface can be recreated while a pause or finish is pending. In that case the
			// suite is not restarted, and the GL thread is paused again instead.
			if( state != SuiteState.Paused
					&& state != SuiteState.Finished )
			{
				// Set the thread ID for the OpenGL thread
				glThread = Thread.currentThread();

				// Initialize various options for GL
				GLES20.glClearColor( 0, 0, 0, 1 );
				GLES20.glEnable( GLES20.GL_BLEND );
				// GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending, so colours
				// must already be multiplied by their alpha.
				GLES20.glBlendFunc(
						GLES20.GL_ONE,
						GLES20.GL_ONE_MINUS_SRC_ALPHA );
				GLES20.glDisable( GLES20.GL_DEPTH_TEST );

				// Disable wrapping for textures
				GLES20.glTexParameteri(
						GLES20.GL_TEXTURE_2D,
						GLES20.GL_TEXTURE_WRAP_S,
						GLES20.GL_CLAMP_TO_EDGE );
				GLES20.glTexParameteri(
						GLES20.GL_TEXTURE_2D,
						GLES20.GL_TEXTURE_WRAP_T,
						GLES20.GL_CLAMP_TO_EDGE );

				// Initialize Lifetime vars
				Texture.MEMORY_TRACKER.reset();
				resume();

				// Enable looping for the game
				if( state == SuiteState.Initialized
						|| currentGame == null )
				{
					currentGame = getBaseGame();
					currentGame.onCreate();
				}
				currentGame.loadContent();
				currentGame.resume();

				glView.setFocusable( true );
				glView.setFocusableInTouchMode( true );

				// The state is set to Running before the loop starts, because the loop exits as
				// soon as it reads any other state.
				state = SuiteState.Running;
				startUpdateLoop( TARGET_FPS );
			}
			else
			{
				// The user hit lock or the game is closing whilst it is
				// reloading, so update the GLThread
				glView.onPause();
			}
		}
	}

	/**
	 * Starts the loop for update processing, the loop ends once the suite is
	 * no longer running.
	 * @param fps The desired target frames per second.
	 */
	protected synchronized void startUpdateLoop( final int fps )
	{
		// Only start a new loop if none is currently alive
		if( gameThread == null
				|| !gameThread.isAlive() )
		{
			gameThread = new Thread( new Runnable() {
				@Override
				public void run()
				{
					// At 60 fps a frame is about 0.01667 s. If the work takes 4 ms, the sleep is
					// (0.01667 - 0.004) * 1000, truncated to 12 ms. Work past the budget gives no
					// sleep.
					double frame = 1d / fps;
					long startTime = System.nanoTime();
					while( state == SuiteState.Running )
					{
						long lastStart = startTime;
						startTime = System.nanoTime();
						long frameStart = System.nanoTime();
						double delta;
						boolean processedQueue = false;
						// Holding drawLock keeps update and queued game tasks from overlapping
						// draw on the GL thread.
						synchronized( drawLock )
						{
							// Process the game tasks
							delta = (System.nanoTime() - lastStart) / 1e9;

							// GL tasks run only in onDrawFrame. A non-empty GL queue just forces a
							// render so they get executed.
							if( !glQueue.isEmpty() )
							{
								processedQueue = true;
							}

							if( !gameQueue.isEmpty() )
							{
								gameQueue.execute();
								processedQueue = true;
							}

							// update is called first, so it runs even when the queue already
							// forces a render.
							if( update( delta )
									|| processedQueue )
							{
								glView.requestRender();
							}
						}

						// Sleep for whatever remains of the frame
						delta = (System.nanoTime() - frameStart) / 1e9;
						long sleep = (long) ((frame - delta) * 1000);
						if( sleep > 0 )
						{
							try
							{
								Thread.sleep( sleep );
							}
							catch( InterruptedException e )
							{
								Logger.error( TAG, "Failed to Sleep Thread ( Game Loop )" );
							}

						}
					}
					// One final render after the loop exits. With RENDERMODE_WHEN_DIRTY,
					// onDrawFrame only runs on request, and that frame is where Paused or Finished
					// is handled and onPause is released.
					glView.requestRender();
				}
			} );
			gameThread.setName( "GameLoop" );
			gameThread.start();
		}
	}

	/**
	 * Pushes a new game onto the GameStack.
	 * @param game The game to push onto the game stack.
	 * @param immediate If true then it is executed immediately, this should
	 *           only be done from the GameThread.
	 */
	public void pushGame( final Game game, boolean immediate )
	{
		// An immediate push must run on the game or GL thread. The previous game is only paused,
		// so its content stays loaded on the stack.
		if( immediate )
		{
			if( currentGame != null )
			{
				currentGame.pause();
				gameStack.push( currentGame );
			}
			currentGame = game;
			currentGame.onCreate();
			currentGame.loadContent();
			currentGame.resume();
		}
		else
		{
			// A deferred push runs on the next game loop pass. That happens only while the suite
			// is Running.
			new Task( gameThreadExecutor ) {
				@Override
				public void run()
				{
					pushGame( game, true );
				}
			}.start();
		}
	}

	/**
	 * Pushes a new game onto the GameStack, immediately when called from the
	 * game or OpenGL thread and otherwise via the game thread.
	 * @param game The game to push onto the game stack.
	 */
	public void pushGame( Game game )
	{
		// Pushes immediately on the game or GL thread, and otherwise queues the push for the game
		// loop.
		pushGame( game, isGameThread() || isGLThread() );
	}

	/**
	 * Pops a game from the GameStack, if the stack is empty then the
	 * application is closed.
	 */
	public void popGame()
	{
		// The outgoing game is destroyed, not kept. With an empty stack, finish() leads onPause
		// into the Finished path.
		if( gameStack.size() > 0 )
		{
			if( currentGame != null )
			{
				currentGame.pause();
				currentGame.unloadContent();
				currentGame.onDestroy();
			}
			currentGame = gameStack.pop();
			if( currentGame.getLoadState() == LoadState.UNLOADED )
			{
				currentGame.loadContent();
			}
			currentGame.resume();
		}
		else
		{
			finish();
		}
	}

	/**
	 * Pops games from the game stack until a matching Game is at the top.
	 * @param game The type of Game that this shall attempt to pop until it
	 *           finds.
	 * @throws RuntimeException if no game of the given type is in the stack.
	 */
	public void popToGame( Class<? extends Game> game )
	{
		// Don't do anything if we are already on this screen
		if( currentGame.getClass() != game )
		{
			while( gameStack.size() > 0
					&& currentGame != null
					&& currentGame.getClass() != game )
			{
				currentGame.pause();
				currentGame.unloadContent();
				currentGame.onDestroy();
				currentGame = gameStack.pop();
			}
			if( currentGame.getClass() == game )
			{
				if( currentGame.getLoadState() == LoadState.UNLOADED )
				{
					currentGame.loadContent();
				}
				currentGame.resume();
			}
			else
			{
				// Games popped before this point have already been destroyed and stay removed.
				throw new RuntimeException( "Attempt to pop game stack to game of type "
						+ game.getSimpleName()
						+ " failed, no such game type found in the stack" );
			}
		}
	}

	/**
	 * Gets the currently executing game.
	 * @return The game that is currently executing.
	 */
	public Game getCurrentGame()
	{
		return currentGame;
	}

	/**
	 * Unloads and destroys the entire game stacks games. This can be used if
	 * you have just loaded a new game and don't want to keep the previous games
	 * in memory as they are no longer used.
	 */
	public void resetGame()
	{
		// Cleanup every game on the stack
		Game game = gameStack.isEmpty() ? null : gameStack.pop();
		// Every stacked game is destroyed and the current game is kept.
		while( game != null )
		{
			game.pause();
			game.unloadContent();
			game.onDestroy();
			if( gameStack.isEmpty() )
			{
				game = null;
			}
			else
			{
				game = gameStack.pop();
			}
		}
	}

	/**
	 * Gets the logical name for the Game Suite.
	 * @return The logical name of the suite, also passed to its settings.
	 */
	public abstract String getSuiteName();

	/**
	 * Gets the base Game to be used as the primary or main game.
	 * @return The new game to use as the base for the game.
	 */
	public abstract Game getBaseGame();

	/**
	 * Gets whether this game is running in debug mode.
	 * @return True if the game is running in debug mode.
	 */
	public abstract boolean inDebugMode();

	/**
	 * Called at the end of onCreate to perform implementation specific
	 * initialization.
	 */
	public abstract void initialize();

	/**
	 * Loads the content for the suite.
	 */
	public abstract void loadContent();

	/** Called whenever the content has to unload. */
	public abstract void unloadContent();

	/** Called when the suite resumes on a newly created surface. */
	public abstract void resume();

	/** Called when the suite pauses or finishes. */
	public abstract void pause();

	/**
	 * Called when the suite has finished and all of its games were destroyed.
	 */
	public abstract void stop();

	/**
	 * Gets the Input implementation to use to check for input.
	 * @return The Input implementation to use.
	 */
	public Input getInput()
	{
		return input;
	}

	/**
	 * Gets the screen in use by the game, used primarily for determining the
	 * scale factor.
	 * @return The screen implementation in use by the game.
	 */
	public Screen getScreen()
	{
		return screen;
	}

	/**
	 * Gets the Settings implementation in use by the game.
	 */
	public Settings getSettings()
	{
		return settings;
	}

	/**
	 * Gets the IO manager for interaction with the file system.
	 */
	public FileIO getFileIO()
	{
		return fileIO;
	}

	/**
	 * Gets the IO manager for interaction with the network.
	 */
	public NetworkIO getNetworkIO()
	{
		return networkIO;
	}

	/**
	 * Gets the Audio implementation in use by the game.
	 * @return The suites audio implementation.
	 */
	public Audio getAudio()
	{
		return audio;
	}

	/**
	 * Gets the Device implementation for the suite.
	 * @return The suites device information.
	 */
	public Device getDevice()
	{
		return device;
	}

	/**
	 * Gets the vibrator for the device.
	 * @return The vibrator wrapper for the device.
	 */
	public Vibrator getVibrator()
	{
		return vibrator;
	}

	/**
	 * Gets the location manager for the suite.
	 * @return The location manager instance.
	 */
	public LocationManager getLocationManager()
	{
		return location;
	}

	/** Gets the context for the graphics rendering. */
	public GraphicsContext getGraphicsContext()
	{
		return graphicsContext;
	}

	@Override
	public String getPackageName()
	{
		return super.getPackageName();
	}

	/**
	 * Gets the application versionName for the current application.
	 * @return The applications current version name.
	 */
	public String getPackageVersionName()
	{
		try
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo( this.getPackageName(), 0 );
			return info.versionName;
		}
		catch( NameNotFoundException e )
		{
			// The suite's own package is always installed, so this exception is rethrown as
			// unchecked.
			throw new RuntimeException( "Failed to retrieve the versionName" );
		}
	}

	/**
	 * Gets the application versionCode for the current application.
	 * @return The applications current version code.
	 */
	public int getPackageVersionCode()
	{
		try
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo( this.getPackageName(), 0 );
			return info.versionCode;
		}
		catch( NameNotFoundException e )
		{
			throw new RuntimeException( "Failed to retrieve the versionCode" );
		}
	}

	/**
	 * Gets the TaskExecutor that can queue Tasks on the UI thread.
	 * @return The TaskExecutor to use for executing UI Tasks.
	 */
	public TaskExecutor getUIThreadExecutor()
	{
		return uiThreadExecutor;
	}

	/**
	 * Gets the TaskExecutor that can queue Tasks on the game loop thread.
	 * @return The TaskExecutor that executes Tasks on the game thread.
	 */
	public TaskExecutor getGameThreadExecutor()
	{
		return gameThreadExecutor;
	}

	/**
	 * Gets the TaskExecutor that can queue Tasks on the OpenGL thread.
	 * @return The TaskExecutor that executes Tasks on the OpenGL thread.
	 */
	public TaskExecutor getGLThreadExecutor()
	{
		return glThreadExecutor;
	}

	/**
	 * Determines if the current Thread is the game thread.
	 * @return True if the current thread is the game thread.
	 */
	public boolean isGameThread()
	{
		// After a loop ends, this still matches that dead thread until a new loop replaces it.
		return gameThread == Thread.currentThread();
	}

	/**
	 * Determines if the current Thread is the OpenGL thread.
	 * @return True if the current thread is the OpenGL thread.
	 */
	public boolean isGLThread()
	{
		return glThread == Thread.currentThread();
	}

	/**
	 * Open a web view for the selected URL.
	 * @param url The URL to be opened in web view.
	 */
	public void openWebView( String url )
	{
		Intent intent = new Intent( Intent.ACTION_VIEW );
		intent.setData( Uri.parse( url ) );
		// The viewer is cleared from the task when the task is reset from the launcher.
		intent.setFlags( intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
		startActivity( intent );
	}

	/**
	 * Shows the soft keyboard on the UI thread. This will have no effect if the
	 * hardware keyboard is in use.
	 */
	public void showKeyboard()
	{
		// The input method is always accessed from the UI thread, whichever thread calls this.
		new Task( uiThreadExecutor ) {
			@Override
			public void run()
			{
				InputMethodManager mgr = (InputMethodManager) getBaseContext().getSystemService(
						Context.INPUT_METHOD_SERVICE );
				mgr.showSoftInput( glView, 0 );
			}
		}.start();
	}

	/**
	 * Hides the soft keyboard on the UI thread. This will have no effect if the
	 * hardware keyboard is in use.
	 */
	public void hideKeyboard()
	{
		new Task( uiThreadExecutor ) {
			@Override
			public void run()
			{
				InputMethodManager mgr = (InputMethodManager) getBaseContext().getSystemService(
						Context.INPUT_METHOD_SERVICE );
				mgr.hideSoftInputFromWindow( glView.getWindowToken(), 0 );
			}
		}.start();
	}

	/**
	 * Sets the service to the given value.
	 * @param name The name of the service.
	 * @param service The new instance of the service.
	 */
	public void setService( String name, Object service )
	{
		services.put( name, service );
	}

	/**
	 * Gets the service that was registered with the provided name.
	 * @param name The name of the service to retrieve.
	 * @return The previously registered service with the given name.
	 */
	@SuppressWarnings( "unchecked" )
	public <T> T getService( String name )
	{
		// Returns null for an unknown name. A wrong type argument fails with ClassCastException at
		// the caller's assignment.
		return (T) services.get( name );
	}

	/**
	 * Executes Tasks on the UI thread for the GameSuite.
	 */
	protected TaskExecutor uiThreadExecutor = new TaskExecutor() {
		@Override
		public void start( final Task task )
		{
			runOnUiThread( new Runnable() {
				@Override
				public void run()
				{
					task.execute();
				}
			} );
		}
	};

	/**
	 * Executes Tasks on the game loop thread for the GameSuite.
	 */
	protected TaskExecutor gameThreadExecutor = new TaskExecutor() {
		@Override
		public void start( Task task )
		{
			// Queued tasks run on the game loop only while the suite is Running. Tasks added while
			// paused wait for the next start.
			gameQueue.add( task );
		}
	};

	/**
	 * Executes Tasks on the OpenGL thread for the GameSuite.
	 */
	protected TaskExecutor glThreadExecutor = new TaskExecutor() {
		@Override
		public void start( Task task )
		{
			// Queued tasks run in onDrawFrame only while Running. The Finished path clears them.
			glQueue.add( task );
		}
	};

}
