/*
 * Against the bot, a wrong guess must appear as the only row in the past guesses. The topic typed
 * in lowercase must then still win, and the result overlay must show the topic as spelled.
 */
package ie.ralvolin.thepryzmanor.nd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.nd.gamescreen.GuesserScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.RoundResultOverlay;

public class NameDropperGuesserTest extends NameDropperTestBase {

	@Test
	public void wrongGuessIsListedAndTheRightOneWinsTheTopic() {
		openNameDropper();
		GuesserScreen guesser = playWithBot();
		View rows = guesser.getViewById("clues-view").getViewById("clue-rows");
		assertTrue("Margrave's first clue", device.waitFor(() -> rows.getViewsByType(Label.class).size() > 0, 10));

		guess("Big Ben");
		View pastGuesses = guesser.getViewById("guess-rows");
		assertTrue("the wrong guess is listed", device.waitFor(() -> pastGuesses.getViewsByType(Label.class).size() == 1, 10));
		assertEquals("Big Ben", pastGuesses.getViewsByType(Label.class).get(0).getText());

		String article = nd().article(player.id);
		// Lowercasing the topic shows that a guess differing only in case still wins.
		guess(article.toLowerCase());
		RoundResultOverlay result = waitForScreen(RoundResultOverlay.class, 10);
		assertEquals(article, ((Label) result.getViewById("topic-name")).getText());
	}
}
