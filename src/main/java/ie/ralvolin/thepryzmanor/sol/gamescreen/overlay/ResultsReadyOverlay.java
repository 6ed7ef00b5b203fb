/*
 * Announces that a round's results are ready, and on a Results click opens the results screen for
 * that round, carrying the next round when one was given.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.sol.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.PastGamesScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.ResultsScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.SoLViewController;
import ie.ralvolin.thepryzmanor.sol.model.Round;

public class ResultsReadyOverlay extends SoLViewController
{
	protected Round round;
	/**
	 * Null when the three-argument constructor is used, in which case onResultsClicked builds the
	 * ResultsScreen without a next round.
	 */
	protected Round nextRound;

	public ResultsReadyOverlay(Game parent,
			    Round round,
			    MessageStream stream)
	{
		super(parent, false, "results_ready", stream);
		this.round = round;
	}

	public ResultsReadyOverlay(Game parent,
					    Round round,
					    Round nextRound,
					    MessageStream stream) {
		this(parent, round, stream);
		this.nextRound = nextRound;
	}
	
	@Override
	public void onBackPressed()
	{
		//No going back to the Options
	}
	
	public void onResultsClicked(View sender)
	{
		Class<? extends GameScreen> branchBase;
		
		// Branches from past games when a PastGamesScreen is on the stack, otherwise from the
		// menu, so the results screen opens above the matching base screen.
		if(getGame().screenInStack(PastGamesScreen.class))
		{
			branchBase = PastGamesScreen.class;
		}
		else
		{
			branchBase = MenuScreen.class;
		}
		
		ResultsScreen screen;
		screen = (nextRound != null) ? new ResultsScreen(getGame(), round, nextRound, getStream())
				: new ResultsScreen(getGame(), round, getStream());
		game.branchFromScreen(
			branchBase, screen);
	}
}
