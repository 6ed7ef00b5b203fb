/*
 * Start point of the salon game: its start screen is a loading screen built from the salon loading
 * layout, whose task creates the menu screen, runs its onCreate and then makes it the game's
 * current screen.
 */
package ie.ralvolin.thepryzmanor.salon;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.thepryzmanor.core.ReloadableGame;
import ie.ralvolin.thepryzmanor.core.gamescreen.LoadingScreen;
import ie.ralvolin.thepryzmanor.core.gamescreen.TPMLoadingScreen;
import ie.ralvolin.thepryzmanor.salon.gamescreen.MenuScreen;

public class Salon extends ReloadableGame {

	public static final String FORUM_IMAGE_CACHE = "SalonImageCache";

	/**
	 * Session-settings key that BaseQuestionScreen sets to true after an answer is submitted
	 * successfully.
	 */
	public static final String PLAYED_SALON_GAME = "PlayedSalonGame";

	public Salon(GameSuite parent)
	{
		super(parent);
	}


	@Override
	public LoadingScreen getStartScreen() {
		return new TPMLoadingScreen(this, "salon/layout/gamescreens/loading.xml", "salon", new Task(this) {
			@Override
			public void run() {
				GameScreen menu = new MenuScreen(Salon.this);
				menu.onCreate();
				Salon.this.setScreen(menu);
			}
		});
	}
}
