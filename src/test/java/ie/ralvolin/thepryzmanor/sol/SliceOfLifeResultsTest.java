/*
 * Submits a guess in today's round, ends the server's day, and reopens the game to reveal the
 * results. It then checks the podium's percentage difference against the error stored on the
 * player's entry, and that the entry gets marked viewed.
 */
package ie.ralvolin.thepryzmanor.sol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.core.utilities.UnitConverter;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.thepryzmanor.sol.gamescreen.ResultsScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.PodiumOverlay;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.ResultSubmittedOverlay;
import stubs.server.SliceOfLifeEndpoint;

/** In its own JVM: it ends the stand-in's day, which the other tests' rounds must not see. */
public class SliceOfLifeResultsTest extends SolTestBase {

	@Test
	public void revealsTheResultsAndThePodiumWithTheMeanError() {
		openGame();
		dragHandle(pickFirstOption("play"), 0, 150);
		submitGuess();
		waitForScreen(ResultSubmittedOverlay.class, 10);
		// Taken before nextDay, so the entry for the round just played stays in hand.
		SliceOfLifeEndpoint.Round played = endpoint().today();
		endpoint().nextDay();
		tapShown("mainMenu");
		// Pause after leaving for the main menu, so the next Play tap reaches the menu.
		device.idle(1);
		tapShown("play");
		ResultsScreen results = waitForScreen(ResultsScreen.class, 10);
		tapShown("check-results-button");
		assertTrue("revealed", device.waitFor(() -> results.getViewById("next").isVisible(), 6));
		tapShown("next");
		PodiumOverlay podium = waitForScreen(PodiumOverlay.class, 10);
		SliceOfLifeEndpoint.Entry entry = played.entries.get(account.id);
		// Formatted to two decimals, which is how the podium label must read.
		assertEquals(UnitConverter.getPercentageString(entry.error, 2),
				((Label) podium.getViewById("percentageDifference")).getText());
		// Polled for up to 5 seconds, because the viewed flag is set only after the podium has
		// opened.
		assertTrue("viewed", device.waitFor(() -> entry.viewed, 5));
	}
}
