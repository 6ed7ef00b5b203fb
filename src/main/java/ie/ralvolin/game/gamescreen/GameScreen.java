package ie.ralvolin.game.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.asset.AssetContext;
import ie.ralvolin.game.component.ComponentList;
import ie.ralvolin.game.component.IComponent;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.component.IDrawable;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.task.TaskExecutor;
import ie.ralvolin.game.core.task.TaskQueue;
import ie.ralvolin.game.graphics.Camera2D;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Screens link into a chain through modalScreen and parentScreen. Each screen presents at most one
 * modal and can hold more waiting in modalQueue.
 */
public abstract class GameScreen 
implements IComponentManager, IDrawable, TaskExecutor
{	
	private static final String TAG = "Game Screen";
	
	//The Game that this screen belongs to
	protected final Game game;
	//Determines whether this screen should be shown with other screens (when is it not on top)
	protected boolean shouldStack;

	//Reference to modal screen (or null) and parent screem (or null)
	//This effectively links screens together as a linked list
	protected GameScreen modalScreen = null;
	/**
	 * Screens waiting behind the presented modal. popModalScreen takes the next one from the head.
	 */
	protected Queue<GameScreen> modalQueue = new LinkedList<GameScreen>();
	/**
	 * A modal only counts as presented when this flag is set and modalScreen is non-null (see
	 * isPresentingModalScreen).
	 */
	protected boolean presentingModalScreen = false;
	protected GameScreen parentScreen = null;
	
	/**
	 * Stays false after resume while a modal is presented on top of this screen.
	 */
	protected boolean visible = false; //Equivalent to resumed.
	//List of game objects maintained by this screen
	protected ComponentList components = new ComponentList();
	
	//Loading/Unloading
	private LoadState state = LoadState.UNLOADED;
	/**
	 * Tasks started off the GL thread wait here until the next draw runs them.
	 */
	protected TaskQueue taskQueue = new TaskQueue(TaskQueue.Policy.RUN_ALL); 
	/**
	 * Set by resume so the next update runs with a delta of zero.
	 */
	private boolean resuming = false;
	
	//Assets - Lifetime is from onCreate to onDestroy
	private AssetContext assetContext;
	
	public GameScreen(Game parent)
	{
		this(parent, true);
	}
	
	/**
	 * Create a new Game Screen
	 * @param parent The parent Game this screen belongs to
	 * @param shouldStack Should this screen be going on top of other screens?
	 */
	public GameScreen(Game parent, boolean shouldStack)
	{
		this.game = parent;
		this.shouldStack = shouldStack;
	}
	
	public boolean isPresentingModalScreen()
	{
		return presentingModalScreen && modalScreen != null;
	}
	
	public GameScreen getTopMostScreen()
	{
		// Recurses down the chain to the deepest presented modal.
		return isPresentingModalScreen() ? modalScreen.getTopMostScreen() : this;
	}
	
	public GameScreen modalScreen()
	{
		return modalScreen;
	}
	
	public boolean hasParentScreen()
	{
		return parentScreen != null;
	}
	
	public GameScreen parentScreen()
	{
		return parentScreen;
	}
	
	/**
	 * Immediately displays the modal screen. Current modal screen or modal queue is cleared
	 * @param screen The modal Screen
	 */
	public void presentModalScreen(GameScreen screen)
	{
		//Show modal screen right away
		presentModalScreen(screen, false);
	}
	
	/**
	 * 
	 * @param screen The modal screen
	 * @param queueScreen Should the modal screen be queued (if another modal screen is being shown)
	 */
	public void presentModalScreen(GameScreen screen, boolean queueScreen)
	{
		//I am not my own modal parent, and I'm not already showing this screen
		if (this != screen && modalScreen != screen)
		{
			//If I am already showing a screen and we must queue this one then do that and do nothing more
			if (isPresentingModalScreen() && queueScreen)
				modalQueue.add(screen);
			else //Present the modal screen
				setModalScreen(screen);
		}
	}
	
	/**
	 * Any current modal chain and this screen's queue are popped and destroyed before the new
	 * screen is linked in.
	 */
	protected void setModalScreen(GameScreen screen)
	{
		//Clear current modal screens (perhaps refactor this out for a seperate call)
		popAllModalScreens();
		
		//Set bread crumb
		modalScreen = screen;
		// transferModalScreen and hasParentScreen rely on this back link.
		screen.parentScreen = this;
		
		presentingModalScreen = true; //We are now presenting a modal screen
		
		// An already loaded screen skips onCreate, so it keeps its existing asset context.
		if (!screen.contentIsLoaded())
		{
			screen.onCreate();
			screen.loadContent();
		}
		
		//Tell the modal screen to resume
		screen.resume();
	}
	
	/**
	 * Transfers a modal screen to the given screen
	 */
	public void transferModalScreen(GameScreen modalScreen, GameScreen receiver)
	{
		if (modalScreen == this.modalScreen)
		{
			//Unlink modal screen then find parent of receiver and add link to the modal screen
			this.modalScreen = null;
			// Only the link is moved. This screen's modalQueue is left as it is.
			presentingModalScreen = false;
			GameScreen parent = receiver;
			// Walk to the end of the receiver's chain so the modal is appended there rather than
			// replacing a modal the receiver already shows.
			while(parent.modalScreen != null)
				parent = parent.modalScreen;
			parent.modalScreen = modalScreen;
			modalScreen.parentScreen = parent;
			parent.presentingModalScreen = true;
		}
		else if (this.modalScreen != null) //Pass request down the chain
			this.modalScreen.transferModalScreen(modalScreen, receiver);
		else
			Logger.error(TAG, "Attempt to transfer modal screen that doesn't exist in this screen's");
	}
	
	/**
	 * Pops the top-most modal screen of this chain, disposes it and presents the next queued modal screen if any
	 */
	public void popModalScreen()
	{
		if (this.isPresentingModalScreen())
		{
			GameScreen modal = this.modalScreen;
			// Only the deepest modal is popped. The call recurses until it reaches a modal that
			// presents nothing.
			if (modal.isPresentingModalScreen())
				modal.popModalScreen();
			else
			{
				modal.pause();
				modal.dispose();
				presentingModalScreen = false;
				modalScreen = null;
				GameScreen next = modalQueue.poll();
				if (next != null)
				{
					setModalScreen(next);
				}
				else
				{
					presentingModalScreen = false;
					modalScreen = null;
					// The parent becomes visible directly. resume() is not called, so update gets
					// no zero-delta frame.
					visible = true;
				}
			}
		}
	}
	
	/**
	 * Pops this screens modal screen if the modal screen is an instance of screenType.
	 * NOTE: If the modal screen is not of type 'screenType' nothing happens.
	 * @param screenType
	 * @return true if the modal screen was popped. false otherwise
	 */
	public boolean popModalScreen(Class<? extends GameScreen> screenType)
	{
		if (this.isPresentingModalScreen())
		{
			GameScreen modal = this.modalScreen;
			// The type test applies only to the deepest modal in the chain.
			if (modal.isPresentingModalScreen())
				return modal.popModalScreen(screenType);
			else if (screenType.isInstance(modal))
			{
				this.popModalScreen();
				return true;
			}
		}
		return false;
	}
	
	public void popAllModalScreens()
	{
		// Each pass empties the deeper chain first. It then drops the queue so popModalScreen has
		// nothing to promote, and then pops.
		while(isPresentingModalScreen())
		{
			modalScreen.popAllModalScreens();
			clearModalQueue();
			popModalScreen();
		}
	}
	
	protected void clearModalQueue()
	{
		GameScreen modal = modalQueue.poll();
		while(modal != null)
		{
			// Queued screens that never loaded are dropped without onDestroy.
			if (modal.contentIsLoaded())
			{
				modal.unloadContent();
				modal.onDestroy();
			}
			modal = modalQueue.poll();
		}
	}
	
	/**
	 * Pop this screen from the game screen stack
	 */
	public void pop()
	{
		getGame().popScreen(this);
	}
	
	
	//==========================================================================================================
	//Member Functions
	//==========================================================================================================
	
	/**
	 * The screen is in creation
	 * Load any assets that you want to last for the lifetime of this screen
	 * Any subclasses *must* call this
	 */
	public void onCreate()
	{
		//Currently, doing this in onCreate means that a GameScreen will always have new assets after
		//leaving and coming back until it is popped entirely. I think this is fine for now.
		if (assetContext != null)
			assetContext.release();
		// A fresh context on every onCreate, so assets never carry over from an earlier creation.
		assetContext = getGame().getAssetManager().newAssetContext();
	}
	
	@Override
	public void loadContent()
	{
		// Loading twice is a no-op. The modal is loaded before this screen's own components.
		if (state != LoadState.LOADED)
		{
			//Call load content on any modal screen. This is recursive
			if (isPresentingModalScreen() && !modalScreen.contentIsLoaded())
				modalScreen.loadContent();
			
			//Load content outstanding graphical assets (not assets in the cache or asset context as those are already loaded)
			components.loadContent();
			
			state = LoadState.LOADED;
		}
	}
	
	
	/**
	 * The Game wants to pause the screen generally because of an interrupt (i.e phone call, user, focus lost)
	 * This is not to be confused with being obsured by a modal screen.
	 */
	public void pause()
	{
		if (isPresentingModalScreen())
			modalScreen.pause();
		visible = false;
	}
	
	/** 
	 * The Game has resumed a paused screen
	 * OR
	 * The modal screen has come back to this screen.
	 * IMPORTANT: This method must call the resume method of the modal screen this screen holds a reference to
	 */
	public void resume()
	{
		//Allow drawing again. Views may (do) take some time to layout
		resuming = true;
		if (isPresentingModalScreen())
			modalScreen.resume();
		Logger.activity(getGame().getClass().getSimpleName(), "Resumed Screen "+this.getClass().getSimpleName());
		// A screen covered by a modal stays invisible even after resuming.
		visible = !isPresentingModalScreen();
	}
	
	public boolean handleTouchEvents(List<Input.TouchEvent> events) 
	{
		boolean handled = false;
		
		for(int i = 0; i < events.size(); ++i)
		{
			Input.TouchEvent event = events.get(i);
			//Store world coordinates. These need to be reconverted every time this method is called.
			float x = event.x;
			float y = event.y;
			
			//Set world coordinates on event
			getGame().getSuite().getGraphicsContext().getCamera().touchToWorld(event);
			handled |= components.handleTouchEvent(event, false) != null;
			
			event.x = x;
			event.y = y;
		}
		
		return handled;
	}
	
	public void handleKeyEvents(List<Input.KeyEvent> keyEvents) 
	{
		for(int i = 0; i < keyEvents.size(); ++i)
		{
			Input.KeyEvent e = keyEvents.get(i);
			//Back key
			if (e.type == Input.KeyEvent.KEY_UP)
			{
				if (e.keyCode == android.view.KeyEvent.KEYCODE_BACK)
				{
					onBackPressed();
					// At most one onBackPressed per batch. Later events in the list are ignored.
					break;
				}
			}
		}
	}
	
	@Override
	public LoadState getLoadState()
	{
		return state;
	}

	@Override
	public boolean update(double deltaTime) 
	{
		boolean updated = false;
		if (resuming)
		{
			// Zero delta lets views lay out after resume without advancing time.
			deltaTime = 0; //set to zero for layout / dead drop
			resuming = false; //stop checking. We are updating
		}
		// Pending tasks also count as an update, so a draw follows and runs them.
		if (components.update(deltaTime) || !taskQueue.isEmpty())
			updated = true;
		return updated;
	}

	@Override
	public void draw() 
	{
		//This draw call occurs on the OpenGL thread. Execute Queued Tasks
		taskQueue.execute();
		
		components.draw();
	}
	
	/**
	 * The Game maintaining this screen had released its graphics context
	 * Release any graphical assets associated with this screen. For example any Sprites
	 */
	@Override
	public void unloadContent()
	{
		// Unloading twice is a no-op. The modal unloads before this screen.
		if (state != LoadState.UNLOADED)
		{
			//Unload modal first
			if (isPresentingModalScreen())
				modalScreen.unloadContent();
			
			//Unload content maintained by screen screen, this is only composed of graphical elements at present
			components.unloadContent();
			state = LoadState.UNLOADED;
		}
	}
	
	
	/**
	 * This screen is being destroyed
	 * Any assets loaded in either this screen's onCreate will be released
	 */
	public void onDestroy()
	{
		// onDestroy does not unload content. dispose does both.
		if (assetContext != null)
			assetContext.release();
		clearModalQueue();
		taskQueue.clear(); //Just ensure that no tasks are left
	}
	
	/**
	 * Unloads this screen's content if loaded and then destroys it
	 */
	public void dispose()
	{
		if (this.contentIsLoaded())
			unloadContent();
		onDestroy();
	}
	
	//==========================================================================================================
	//Helper Functions
	//==========================================================================================================
	
	/**
	 * The Game calls this method when the back key is pressed. By default it will pop this screen.
	 */
	public void onBackPressed()
	{
		game.popScreen(this);
	}
	
	/**
	 * This method simply calls add on the managed ComponentList
	 */
	public void register(IComponent component) 
	{
		components.add(component);
	}

	/**
	 * This method simply calls remove on the managed ComponentList
	 */
	public void unregister(IComponent component)
	{
		components.remove(component);
	}
	
	public boolean shouldStack()
	{
		return this.shouldStack;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public boolean contentIsLoaded()
	{
		return state == LoadState.LOADED;
	}
	
	
	public GameScreen getParentScreen() 
	{
		return parentScreen;
	}

	public void setParentScreen(GameScreen parentScreen) 
	{
		this.parentScreen = parentScreen;
	}

	public Game getGame() 
	{
		return game;
	}
	
	public Camera2D getCamera()
	{
		return getGame().getGraphicsContext().getCamera();
	}

	@Override
	public void start(Task task)
	{
		// On the GL thread the task runs at once. Otherwise it waits for the next draw.
		if (getGame().getSuite().isGLThread())
			task.execute();
		else
			taskQueue.add(task);
	}

	public AssetContext getAssetContext() 
	{
		return assetContext;
	}
	
	
}
