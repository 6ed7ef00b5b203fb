/*
 * Shown after a guess is submitted: it counts down to the round's publish time, ignores the back
 * button, and offers discussion, the main menu or, in the new-player flow, a Next step that ends
 * that flow.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.sol.gamescreen.DiscussionScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.SoLViewController;
import ie.ralvolin.thepryzmanor.sol.model.Round;

public class ResultSubmittedOverlay extends SoLViewController
{
	protected Round round;
	protected VersionedSettings playerSettings;

	public ResultSubmittedOverlay(Game parent, Round round, MessageStream stream)
	{
		super(parent, false, "guess_submitted", stream);
		this.round = round;

		playerSettings = (VersionedSettings) parent.getSuite().getService("player_settings");
		// The new-player layout replaces the default only while the settings flag is set; if
		// player_settings is missing, the default layout stays.
		if (playerSettings != null && playerSettings.shouldShowNewPlayerFlow()) {
			getLayoutManager().setLayout("npf_guess_submitted");
		}
	}

	@Override
	public void loadContent()
	{
		super.loadContent();

		// Counts towards the publish time using the hour and minute labels, with null passed as
		// the last view.
		ClockController timer = new ClockController(this,
								 (Label) getLayoutManager().getViewById("hours-digits"),
								 (Label) getLayoutManager().getViewById("minutes-digits"),
								 null);

		timer.start(round.getPublishTime());
	}
	
	@Override
	public void onBackPressed()
	{
		//No going back to the Options
	}
	
	public void onDiscussionClicked(View sender)
	{
		DiscussionScreen screen = new DiscussionScreen(getGame(),
								round,
								 getStream());
		
		screen.requestChatContext(this, round.getSessionID());
	}

	public void onNextClicked(View sender) {
		// Clearing the flag makes later overlays use the default layout; the first-game screen's
		// home button then pops this whole game from the suite.
		if (playerSettings != null) playerSettings.setShowNewPlayerFlow(false);

		presentModalScreen(new ViewController(getGame(), false, "first-game") {
			public void onHomeClicked(View sender) {
				getGame().getSuite().popGame();
			}
		});
	}

	public void onMainMenuClicked(View sender) {
		game.popToScreen(MenuScreen.class);
	}
}
