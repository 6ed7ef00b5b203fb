package ie.ralvolin.game;

import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.asset.decoder.DecoderFactory;
import ie.ralvolin.game.asset.resource.LoaderFactory;
import ie.ralvolin.game.audio.Audio;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.component.ComponentList;
import ie.ralvolin.game.component.IComponent;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.component.IDrawable;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.io.file.FileIO;
import ie.ralvolin.game.core.io.network.NetworkIO;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.core.task.GameLoopTaskExecutor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.task.TaskExecutor;
import ie.ralvolin.game.core.task.TaskQueue;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.GraphicsContext;

import java.util.List;
import java.util.Stack;

/**
 * Abstract game class
 * 
 */
public abstract class Game implements IComponentManager, IDrawable, TaskExecutor
{
	public final static String TAG = "Game";
	protected GameScreen screen;
	private Stack<GameScreen> screenStack;
	private ComponentList components;
	private double lastTick = 0.0;
	private LoadState state = LoadState.UNLOADED;
	private GameSuite suite;
	private AssetManager assets;
	private TaskQueue queue;
	
	/**
	 * Constructor.
	 * 
	 * @param suite The owning GameSuite.
	 * @param parent The parent game whose asset manager is shared, or null.
	 *
	 */
	public Game(GameSuite suite, Game parent)
	{
		this.screenStack = new Stack<GameScreen>();
		this.components = new ComponentList();
		this.queue = new TaskQueue(TaskQueue.Policy.RUN_ALL);
		this.suite = suite;
		
		// A child manager built on the parent's shares the parent's assets. Without a parent, the
		// manager stands alone.
		if(parent != null)
			this.assets = new AssetManager(parent.getAssetManager(), (LoaderFactory) suite.getService("ResourceLoaderFactory"), (DecoderFactory) suite.getService("AssetDecoderFactory"));
		else
			this.assets = new AssetManager((LoaderFactory) suite.getService("ResourceLoaderFactory"), (DecoderFactory) suite.getService("AssetDecoderFactory"));
	}
	
	/**
	 * Constructor. Uses the suite's current game as the parent.
	 * 
	 * @param suite The owning GameSuite.
	 *
	 */
	public Game(GameSuite suite)
	{
		// If the suite has no current game yet, this passes null and the asset manager stands
		// alone.
		this(suite, suite.getCurrentGame());
	}
	
	/**
	 * Executes the task immediately on the GL thread, otherwise queues it
	 * to run on the next draw.
	 * 
	 * @param task The task to execute.
	 * 
	 */
	@Override
	public void start(Task task)
	{
		// Tasks from other threads wait until the next draw. update reports a redraw while any are
		// queued, so a draw still runs.
		if(getSuite().isGLThread())
			task.execute();
		else
			queue.add(task);
	}
	
	/**
	 * Called after the constructor, used for initializing the screen etc.
	 */
	public void onCreate()
	{	
		screen = getStartScreen();
		screen.onCreate();
	}
	
	/**
	 * Called to load the game content.
	 */
	@Override
	public void loadContent()
	{
		if(screen != null && !screen.contentIsLoaded())
		{
			screen.loadContent();
		}
		// Set even when there is no screen or it was already loaded. getLoadState then defers to
		// the screen.
		state = LoadState.LOADED;
	}

	/**
	 * Called by the game thread, records the delta and passes the update call
	 * on to the current screen and its modal screens.
	 * 
	 * @param delta The delta passed to update.
	 */
	@Override
	public boolean update(double delta) 
	{
		lastTick = delta;	
		boolean draw = false;
		
		draw |= components.update(delta);

		// updating walks the screen and then each modal it presents. topMost ends on the deepest
		// modal. Only LOADED screens are updated.
		GameScreen topMost = screen, current = screen, updating = screen;
		
		while (updating != null)
		{		
			if(updating.getLoadState() == LoadState.LOADED)
				draw |= updating.update(delta);
			
			topMost = updating;
			updating = updating.modalScreen();
		}
		
		List<Input.TouchEvent> touchEvents = getInput().getTouchEvents();
		List<Input.KeyEvent> keyEvents = getInput().getKeyEvents();
				
		// current still holds the screen from before the updates. If an update replaced the
		// screen, or another game is current, input is not handled this tick.
		boolean shouldHandleInput = current == screen && getSuite().getCurrentGame() == this;
		
		// Handle touch events & Handle key events
		if(shouldHandleInput)
		{
			boolean handled = false;
			current = topMost;
			
			// Touch events go from the topmost modal down through parent screens until one handles
			// them. Each attempt forces a redraw.
			while (touchEvents.size() > 0 && !handled && current != null)
			{
				handled = current.handleTouchEvents(touchEvents);
				current = current.getParentScreen();
				draw = true;
			}
			
			// Key events go only to the topmost screen.
			if(keyEvents.size() > 0)
			{
				topMost.handleKeyEvents(keyEvents);
				draw = true;
			}
		}
		
		// Pending tasks force a draw, because draw is where the queue runs.
		return draw || !queue.isEmpty();
	}
	
	/**
	 * Runs queued tasks, then draws the current screen, its modal screens and the components.
	 */
	@Override
	public void draw() 
	{
		// Queued tasks run before drawing, so screen changes they make show in this same frame.
		queue.execute();

		screen.draw();
		GameScreen current = screen;

		// Each modal is drawn after its presenter so it appears on top. Components are drawn last,
		// above every screen.
		while (current.isPresentingModalScreen())
		{
			current = current.modalScreen();
			current.draw();
		}

		components.draw();
	}
	
	/**
	 * Pauses the game, and calls pause on the current screen.
	 */
	public void pause()
	{
		Logger.activity(getClass().getSimpleName(), "Paused Game");

		if(screen != null)
			screen.pause();
		
		Music.PauseAll(getAssetManager());
	}
	
	/**
	 * Resume game, and calls resume on the current screen.
	 */
	public void resume()
	{
		Logger.activity(getClass().getSimpleName(), "Resumed Game");
		
		Music.ResumeAll(getAssetManager());
		
		// Resume the current screen
		if(screen != null)
			screen.resume();
	}
	
	/**
	 * Unloads all currently loaded screens.
	 */
	@Override
	public void unloadContent()
	{		
		for(GameScreen screen : screenStack)
		{			
			if(screen.contentIsLoaded())
				screen.unloadContent();
		}
		
		if(this.screen != null && this.screen.contentIsLoaded())
			this.screen.unloadContent();

		// Shared assets are released only after every screen has unloaded.
		getAssetManager().unload();
		
		state = LoadState.UNLOADED;
	}
	/**
	 * Returns the load state of this Game. If there are screens available
	 * the current loaded screen's state will be the return value.
	 * 
	 * @return Returns the LoadState enum value of the current screen or, the game's current state if the screen is null.
	 */
	@Override
	public LoadState getLoadState()
	{
		// Example: state LOADED with a screen still loading gives the screen's state. State
		// UNLOADED gives UNLOADED whatever the screen reports.
		return state == LoadState.LOADED && screen != null ? screen.getLoadState() : state;
	}
	
	/**
	 * Destroys all screens and clears the task queue.
	 */
	public void onDestroy()
	{
		Logger.activity(getClass().getSimpleName(), "Destroyed Game");
		
		for(GameScreen screen : screenStack)
		{
			screen.onDestroy();
		}
		
		if(this.screen != null)
			this.screen.onDestroy();
		
		queue.clear();
	}
	
	@Override
	public void register(IComponent component)
	{
		
		this.components.add(component);
	}
	@Override
	public void unregister(IComponent component)
	{
		this.components.remove(component);

	}

	/**
	 * @return the assets
	 */
	public AssetManager getAssetManager()
	{
		return assets;
	}

	/**
	 * Pushes the current screen onto the screen stack and pauses it.
	 * The new screen will have onCreate, loadContent and resume called on it.
	 * 
	 * @param screen The screen to push onto the stack.
	 * @param force True to push the current screen even if it should not stack.
	 */
	public void pushScreen(GameScreen screen, boolean force)
	{
		// The current screen is kept on the stack when forced, or when it stacks and is not
		// already the stack's top entry. Otherwise setScreen destroys it.
		if(force || (this.screen.shouldStack() && (screenStack.empty() || (!screenStack.empty() && screenStack.peek() != this.screen))))
		{
			screenStack.push(this.screen);
			
			if(this.screen.contentIsLoaded())
			{
				this.screen.pause();
			}
		}
		
		screen.onCreate();
		// If the old screen is now the stack top, setScreen keeps it alive instead of destroying
		// it.
		setScreen(screen);
	}
	
	/**
	 * Pushes the current screen onto the screen stack and pauses it.
	 * The new screen will have onCreate, loadContent and resume called on it.
	 * 
	 * @param screen The screen to push onto the stack.
	 */
	public void pushScreen(GameScreen screen)
	{
		pushScreen(screen, false);
	}
	
	/**
	 * Pops back to the previous screen in the stack. If there was no other screen in the stack,
	 * the GameSuite will pop back to the previous Game.
	 */
	public void popScreen()
	{
		// A modal closes before any stacked screen. With an empty stack the whole game is popped.
		if(screen.isPresentingModalScreen())
		{
			screen.popModalScreen();
		}
		else
		{
			if(screenStack.size() > 0)
				setScreen(screenStack.pop());
			else
				suite.popGame();
		}
	}
	
	/**
	 * Pops back to the previous screen in the stack. If there was no other screen in the stack,
	 * the GameSuite will pop back to the previous Game. Only pops back if the screen is the
	 * current screen for this Game or if the passed in screen is a modal screen.
	 * 
	 * @param screen The screen to attempt to pop.
	 * @return Returns true if the passed in screen was actually popped, false if it wasn't.
	 */
	public boolean popScreen(GameScreen screen)
	{
		if(this.screen == screen && screenStack.size() > 0)
		{
			setScreen(screenStack.pop());
			return true;
		}
		else if(this.screen == screen)
		{
			suite.popGame();
			return true;
		}
		else if(this.screen.isPresentingModalScreen())
		{
			GameScreen current = this.screen;
			
			while(current != null && current.isPresentingModalScreen())
			{
				if(current.modalScreen() == screen)
				{
					// The modal's own modals are closed first, then it is removed from its
					// presenter.
					current.modalScreen().popAllModalScreens();
					current.popModalScreen();
					return true;
				}
				
				current = current.modalScreen();
			}
		}
		
		return false;
	}
	
	/*
	 * True if a screen of the given type is currently in the stack.
	 */
	public boolean screenInStack(Class<? extends GameScreen> screenType)
	{
		// Attempt locate by screen type
		for(GameScreen screen : screenStack)
		{
			if(screen.getClass() == screenType) return true;
		}
		
		return false;
	}
	
	/**
	 * Pops all screens until the specified screen type is reached. 
	 * 
	 * @param screenType The screen type to return to.
	 */
	public void popToScreen(Class<? extends GameScreen> screenType)
	{		
		// Already on a stackable screen of this type, so nothing to do. A non-stacking screen of
		// the same type falls through to the stack search.
		if(screen.getClass() == screenType && screen.shouldStack())
		{
			return;
		}
		
		// Check for screen type
		if(!screenInStack(screenType))
		{
			StringBuilder string = new StringBuilder();

			// The error lists the stack contents, or "empty".
			if(screenStack.empty())
				string.append("empty");
			
			// Attempt locate by screen type
			for(GameScreen screen : screenStack)
			{
				
				string.append(screen.getClass().getSimpleName());
				string.append(", ");
			}
			
			throw new RuntimeException("Unable to pop screen stack to screen of type " + screenType.getSimpleName() + ". Current screen is " + (screen != null ? screen.getClass().getSimpleName() : "null") + " and the specified screen type could not be found in the stack " + string);
		}
		
		// Each screen above the target is fully torn down. The target leaves the stack and becomes
		// current. The old current screen is destroyed by setScreen.
		GameScreen target = screenStack.pop();
		
		// Destroy screens above the target screen
		while(!screenStack.empty() && target != null && target.getClass() != screenType)
		{
			target.popAllModalScreens();
			target.unloadContent();
			target.onDestroy();
			target = screenStack.pop();
		}
		
		setScreen(target);
	}
	
	/**
	 * Pops all screens until the specified screen type is reached, then
	 * sets the new screen on top of it.
	 * 
	 * @param screenType The screen type to return to.
	 * @param newScreen The screen to set afterwards.
	 */
	public void branchFromScreen(Class<? extends GameScreen> screenType, GameScreen newScreen)
	{		
		if(screen.getClass() == screenType && screen.shouldStack())
		{
			pushScreen(newScreen);
			return;
		}
		
		// Check for screen type
		if(!screenInStack(screenType))
		{
			throw new RuntimeException("Unable to pop screen stack to screen of type " + screenType.getSimpleName() + ", the specified screen type could not be found in the stack");
		}
		
		// peek keeps the target on the stack under newScreen, so popping newScreen returns to it.
		GameScreen target = screenStack.peek();
		
		// Destroy screens above the target screen
		while(!screenStack.empty() && target != null && target.getClass() != screenType)
		{
			target.popAllModalScreens();
			target.unloadContent();
			target.onDestroy();
			screenStack.pop();

			target = screenStack.peek();
		}
		
		newScreen.onCreate();
		setScreen(newScreen);
	}
	
	/**
	 * Sets the current game screen. The current screen pauses and unloads as well as being
	 * destructed. The new screen will have loadContent and resume called on it.
	 * 
	 * @param newScreen The new screen to set.
	 * @param immediate True if the screen transition should occur immediately.
	 */
	public void setScreen(final GameScreen newScreen, boolean immediate)
	{
		if(immediate)
		{
			if(newScreen == null)
				throw new IllegalArgumentException("New Game Screen Must Not be null");
			
			final long startTime = System.nanoTime();
			
			// The new screen loads before the old one is torn down, so there is always a loaded
			// screen.
			if(!newScreen.contentIsLoaded())
			{
				newScreen.loadContent();
			}
			
			// The old screen is destroyed unless it is the stack top, meaning it was just pushed
			// and must survive for a later pop.
			if(screenStack.empty() || (!screenStack.empty() && screenStack.peek() != screen))
			{
				screen.pause();
				screen.unloadContent();
				screen.onDestroy();
			}
	
			screen = newScreen;
			screen.resume();
	
			final long endTime = System.nanoTime();
			// Nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5 ms.
			final float msDeltaTime = ((endTime - startTime) / 1000000F);
			
			Logger.info(TAG, "Screen transition to " + newScreen.getClass().getName() + " took " + msDeltaTime + "ms.");
		}
		else
		{
			// Off the game and GL threads the change is deferred to the game loop, where it reruns
			// with immediate set.
			new Task(GameLoopTaskExecutor.getInstance()) { public void run() {
				setScreen(newScreen, true);}}.start();
		}
	}

	/**
	 * Sets the current game screen. The current screen pauses and unloads as well as being
	 * destructed. The new screen will have loadContent and resume called on it.
	 * 
	 * @param newScreen The new screen to set.
	 */
	public void setScreen(final GameScreen newScreen)
	{
		// Only the game and GL threads may change screens directly.
		boolean immediate = getSuite().isGameThread() || getSuite().isGLThread();
		setScreen(newScreen, immediate);
	}
	
	/**
	 * @return the current game screen
	 */
	public GameScreen getCurrentScreen()
	{
		return screen;
	}
	
	/**
	 * @return the suite
	 */
	public GameSuite getSuite()
	{
		return suite;
	}
	
	/**
	 * Returns the input system.
	 * 
	 * @return the input system
	 */
	public Input getInput()
	{
		return suite.getInput();
	}

	/**
	 * @return the audio system
	 */
	public Audio getAudio()
	{
		return suite.getAudio();
	}

	/**
	 * @return the filesystem
	 */
	public FileIO getFileIO()
	{
		return suite.getFileIO();
	}
	
	/**
	 * @return the network
	 */
	public NetworkIO getNetworkIO()
	{
		return suite.getNetworkIO();
	}
	
	/**
	 * @return the game settings
	 */
	public Settings getSettings()
	{
		return suite.getSettings();
	}
	
	/**
	 * Returns the delta passed to the last update call.
	 */
	public double timeSinceLastTick()
	{
		return lastTick;
	}
	
	/**
	 * Returns the graphics context.
	 * 
	 * @return Returns the current graphics context.
	 */
	public GraphicsContext getGraphicsContext()
	{
		return suite.getGraphicsContext();
	}

	/**
	 * Returns the screen stack.
	 * 
	 * @return Returns the screen stack.
	 */
	protected Stack<GameScreen> getScreenStack()
	{
		return screenStack;
	}
	
	/**
	 * Returns the first screen to be displayed.
	 * 
	 * @return The first screen for this game.
	 */
	public abstract GameScreen getStartScreen();
}
