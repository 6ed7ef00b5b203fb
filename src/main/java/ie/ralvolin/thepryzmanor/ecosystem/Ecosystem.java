/*
 * Game entry for the ecosystem section. On construction it registers the BreadCrumbView package
 * with the view injector and subscribes itself to Sloth connection events. Its start screen is a
 * loading screen that runs a task when loading completes, and that task builds, creates and shows
 * the menu screen. A stored boolean setting records whether the player is in a first play session.
 * Of the connection callbacks, only a lost connection does anything: it returns the suite to this
 * game and to its menu screen.
 */
package ie.ralvolin.thepryzmanor.ecosystem;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.layout.ViewInjector;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.thepryzmanor.core.ReloadableGame;
import ie.ralvolin.thepryzmanor.core.gamescreen.LoadingScreen;
import ie.ralvolin.thepryzmanor.core.gamescreen.TPMLoadingScreen;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.BreadCrumbView;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen;

public class Ecosystem extends ReloadableGame implements Sloth.Listener {

	public static final String TAG = "Ecosystem";
	
	//Game specific keys
	public static final String BACKGROUND_MUSIC = "bgm";
	public static final String FIRST_GAME_KEY = "hasSeenEcosystemHelp";
	public static final String NEW_PLAYER_FLOW = "NewPlayerFlow";

	public Ecosystem(GameSuite suite) {
		super(suite);
		
		ViewInjector.addPackage(BreadCrumbView.class.getPackage());
		
		Sloth.getInstance().registerListener(this);
	}
	
	@Override
	public LoadingScreen getStartScreen() {
		return new TPMLoadingScreen(this, 
				"ecosystem/layout/gamescreens/splashscreen-anim.xml",
				"ecosystem", 		
				new Task(this) {
					@Override
					public void run() {
						// onCreate runs before setScreen, so the menu is set up before it becomes
						// the current screen.
						GameScreen menu = new MenuScreen(Ecosystem.this);
						menu.onCreate();	
						Ecosystem.this.setScreen(menu);
					}				
		});
	}
	
	@Override
	public void resume() {
		super.resume();
	}
	
    @Override
    public void pause() {
    	super.pause();
    }

	public boolean isFirstPlaySession(){
		// The default is true, so a player with no stored value counts as in a first session until
		// setIsFirstPlaySession(false) is called.
		return getSettings().getBoolean(FIRST_GAME_KEY, true);
	}
	
	public void setIsFirstPlaySession(boolean isFirst){
		getSettings().setBoolean(FIRST_GAME_KEY, isFirst);
	}
	
	/**
	 * Called when the connection to the server is established.
	 */
	@Override
	public void connected(Sloth manager){
	}
	
	/**
	 * Called when the connection to the server fails.
	 */
	@Override
	public void connectionFailed(Sloth manager){
		
	}
	
	/**
	 * Called when the connection to the server is reestablished
	 */
	@Override
	public void connectionReestablished(Sloth manager){
		
	}
	
	/**
	 * Called if the connection to the server is lost
	 */
	@Override
	public void connectionLost(Sloth manager){
		// Order matters here: the suite first returns to this game, and only then does this game
		// pop its own screen stack back to the menu.
		getSuite().popToGame(Ecosystem.class);
		popToScreen(MenuScreen.class);
	}
	
	@Override
	public void willDisconnect(Sloth manager){
		
	}
	
	@Override
	public void disconnected(Sloth manager){
		
	}
}
