/*
 * Plays against the bot until the giver's turn, then taps the first high-value clue and the first
 * hint, each time waiting for the bot's visible guess to change. It ends by skipping the topic
 * through a confirmation, which must show the topic as skipped.
 */
package ie.ralvolin.thepryzmanor.nd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.thepryzmanor.nd.gamescreen.GiverScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.RoundResultOverlay;

public class NameDropperGiverTest extends NameDropperTestBase {

	@Test
	public void cluesAndAHintReachTheBotThenSkip() {
		openNameDropper();
		playWithBot();
		GiverScreen giver = guessRightThenGive();
		assertEquals(nd().article(player.id), ((Label) giver.getViewById("topic")).getText());

		Label clue = giver.getViewById("highValueTray").getViewsByType(Label.class).get(0);
		// The clue's label sits inside a tappable tile, so the tap goes to the label's parent; the
		// hint below works the same way.
		device.tap(clue.getParent());
		Label guess = giver.getViewById("visibleGuess");
		assertTrue("Margrave guesses after the clue", device.waitFor(() -> !guess.getText().isEmpty(), 10));
		String first = guess.getText();

		tap("open-hints");
		device.idle(1); // the hints slide in
		device.tap(giver.getViewById("hintList").getViewsByType(Label.class).get(0).getParent());
		assertTrue("and again after the hint", device.waitFor(() -> !guess.getText().equals(first), 10));
		tap("closeHints");

		tap("skip");
		tap("confirm");
		RoundResultOverlay skipped = waitForScreen(RoundResultOverlay.class, 10);
		assertTrue(skipped.getViewById("topic-skipped").isVisible());
	}
}
