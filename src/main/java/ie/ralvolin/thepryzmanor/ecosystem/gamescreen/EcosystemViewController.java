/*
 * Base controller for ecosystem screens; each time a screen resumes, it starts the game's
 * background music track from that screen's asset context.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.thepryzmanor.ecosystem.Ecosystem;

public class EcosystemViewController extends ViewController {

	public EcosystemViewController(Game parent, boolean shouldStack,
			String asset) {
		super(parent, shouldStack, asset);
	}
	
	@Override
	public void resume() {
		super.resume();
		// This runs after the superclass resume, so every subclass that calls super.resume gets
		// the track started on return.
		Music.Play(getAssetContext(), Ecosystem.BACKGROUND_MUSIC, true);
	}	
	
}
