package ie.ralvolin.thepryzmanor.nd;

import static org.junit.Assert.assertTrue;

import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.nd.gamescreen.GiverScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.GuesserScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.ResultsScreen;
import stubs.server.NameDropperEndpoint;
import stubs.server.State;

/** Name Dropper's tests start as a returning player in the game's menu, opened from the hub's parlor room. */
public abstract class NameDropperTestBase extends AppTestBase {

	protected State.Account player;
	/** The topic the player guessed in playToResults. */
	protected String won;

	/** Logs in as a new returning player and opens the parlor room. */
	protected MenuScreen openNameDropper() {
		player = newAccount();
		launchLoggedIn(player);
		tap("nd");
		return waitForScreen(MenuScreen.class, 20);
	}

	/** Play with Margrave: the player guesses first; the first-game tip is closed. */
	protected GuesserScreen playWithBot() {
		tap("play");
		tap("play-bot");
		GuesserScreen guesser = waitForGameScreen(GuesserScreen.class, 30);
		closeTip();
		return guesser;
	}

	/** Closes the first-game tip once the round has started. */
	protected void closeTip() {
		if (device.waitForView("got-it", 10) != null) {
			tap("got-it");
		}
	}

	/** Types a guess on the guesser's screen and sends it. */
	protected void guess(String text) {
		device.type(text);
		device.idle(0.3);
		tap("submit");
	}

	/** Guesses the first topic right; the second round has the player give clues. */
	protected GiverScreen guessRightThenGive() {
		guess(nd().article(player.id));
		GiverScreen giver = waitForGameScreen(GiverScreen.class, 30);
		closeTip();
		return giver;
	}

	/** The first topic guessed, the second skipped: waits for the results and for the chat behind their Next. */
	protected ResultsScreen playToResults() {
		openNameDropper();
		playWithBot();
		won = nd().article(player.id);
		guessRightThenGive();
		tap("skip");
		tap("confirm");
		ResultsScreen results = waitForGameScreen(ResultsScreen.class, 30);
		// A first game's Next leads to the first-game page until the chat opens, a few seconds on.
		device.idle(5);
		assertTrue(results.getViewById("next").isInteractive());
		return results;
	}

	protected NameDropperEndpoint nd() {
		return (NameDropperEndpoint) servers.game().handler(NameDropperEndpoint.ENDPOINT);
	}
}
