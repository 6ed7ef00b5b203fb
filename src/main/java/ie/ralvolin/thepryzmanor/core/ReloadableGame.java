/*
 * A Game base class that remembers its loading screen and shows it again whenever assets must be
 * reloaded.
 */
package ie.ralvolin.thepryzmanor.core;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.GameSuite;
import ie.ralvolin.thepryzmanor.core.gamescreen.LoadingScreen;

public abstract class ReloadableGame extends Game {
	
	protected LoadingScreen loadingScreen;
	
	public ReloadableGame(GameSuite gameSuite) {
		super(gameSuite);
	}

	@Override
	public void loadContent() {
		if (this == getSuite().getCurrentGame()) {
			if(loadingScreen != null){
				// Pushes the loading screen before the superclass loads content, but only when it
				// is not already showing and the asset manager reports that a reload is needed.
				if (this.getCurrentScreen() != loadingScreen && this.getAssetManager().shouldReload()){
					this.pushScreen(loadingScreen, true);
				}
			} else {
				// On the first load the current screen is taken to be the loading screen; the cast
				// throws ClassCastException if it is not one.
				loadingScreen = (LoadingScreen)this.getCurrentScreen();
			}
		}
		super.loadContent();
	}
	
	@Override
	public void unloadContent() {
		super.unloadContent();
		if (loadingScreen != null && loadingScreen.contentIsLoaded()){
			loadingScreen.unloadContent();
		}
	}

	@Override
	public abstract LoadingScreen getStartScreen();

}
