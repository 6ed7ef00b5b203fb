/*
 * Sets up the Slice of Life game on top of ReloadableGame. The constructor registers an extra view
 * package, and the start screen is a loading screen whose completion task builds and shows the
 * menu. A stored settings flag tracks whether the player is in a first play session.
 */
package ie.ralvolin.thepryzmanor.sol;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.layout.ViewInjector;
import ie.ralvolin.thepryzmanor.core.ReloadableGame;
import ie.ralvolin.thepryzmanor.core.gamescreen.LoadingScreen;
import ie.ralvolin.thepryzmanor.core.gamescreen.TPMLoadingScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.sol.view.PieSprite;

/**
 * Slice of Life Extension to the Game Suite Singleton
 */
public class SliceOfLife extends ReloadableGame {

	public static final String BACKGROUND_MUSIC_NAME = "bgm";
	
	private static final String FIRST_GAME_KEY = "_SoLFirstGame";
	public static final String PLAYED_SOL_GAME = "PlayedSoLGame";
	public static final String TAG = "Slice of Life";

	public SliceOfLife(final GameSuite s) {
		super(s);
		// Registered at construction, so it is in place before any screen is built from layouts.
		ViewInjector.addPackage(PieSprite.class.getPackage());
	}
	
	@Override
	public LoadingScreen getStartScreen() {
		return new TPMLoadingScreen(this, "sol/layout/gamescreens/loading.xml", "sol", new Task(this) {
			@Override
			public void run() {
				GameScreen menu = new MenuScreen(SliceOfLife.this);
				menu.onCreate();
				SliceOfLife.this.setScreen(menu);
			}
		});
	}
	
	public boolean isFirstPlaySession() {
		// Reads true until a value has been stored under this key.
		return getSettings().getBoolean(FIRST_GAME_KEY, true);
	}
	
	public void setIsFirstPlaySession(final boolean isFirst) {
		getSettings().setBoolean(FIRST_GAME_KEY, isFirst);
	}
}
