/*
 * Game class that owns one background-music switcher, built in the constructor and fetched by play
 * screens through getGameMusic. getStartScreen returns a loading screen for the "nd" assets whose
 * task, once run, creates the menu screen, calls its onCreate and makes it the current screen. The
 * play-mode list is only stored here and stays null until setAvailablePlayModes is called.
 */
package ie.ralvolin.thepryzmanor.nd;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.thepryzmanor.core.ReloadableGame;
import ie.ralvolin.thepryzmanor.core.gamescreen.LoadingScreen;
import ie.ralvolin.thepryzmanor.core.gamescreen.TPMLoadingScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.nd.logic.BackgroundMusicSwitcher;
import ie.ralvolin.thepryzmanor.nd.message.setup.AvailablePlaymodes;

/**
 * NameDropper
 */
public class NameDropper extends ReloadableGame {
	/*
	 * Identifiers
	 */
	public static final String FIRST_TIME_KEY = "hasPlayedNameDropper";
	public static final String PLAYED_NAMEDROPPER_GAME = "PlayedNamedropperGame";
	
	/**
	 * Background music identifiers
	 */
	public static final String BACKGROUND_MUSIC_GIVER = "bgm_giver";
	public static final String BACKGROUND_MUSIC_GUESSER = "bgm_guesser";
	
	
	/*
	 * Variables
	 */
	protected BackgroundMusicSwitcher gameMusic;
	private AvailablePlaymodes playModes;
	
	public NameDropper(GameSuite gameSuite){
		super(gameSuite);

		gameMusic = new BackgroundMusicSwitcher(this);
	}
	
	/**
	 * Gets the switcher for this game's background music
	 * @return a BackgroundMusicSwitcher representing this Game's music
	 */
	public BackgroundMusicSwitcher getGameMusic()
	{
		return gameMusic;
	}

	@Override
	public LoadingScreen getStartScreen() {
		// The task runs once loading is done and calls onCreate on the menu before setScreen hands
		// it to the game.
		return new TPMLoadingScreen(this, "nd/layout/gamescreens/loading.xml", "nd", new Task(this){
			@Override
			public void run() {
				GameScreen menu = new MenuScreen(NameDropper.this);
				menu.onCreate();
				NameDropper.this.setScreen(menu);
			}
			
		});
	}
	
	public AvailablePlaymodes getAvailablePlayModes()
	{
		return playModes;
	}
	
	public void setAvailablePlayModes(AvailablePlaymodes playModes)
	{
		this.playModes = playModes;
	}
	
	@Override
	public void pause()
	{
		// Music is stopped before the superclass pause; a play screen restarts it in its resume
		// once a round is under way.
		gameMusic.stopMusic();
		
		super.pause();
	}
}
