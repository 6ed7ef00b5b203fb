/*
 * Plays a game where the first topic is guessed and the second skipped. It checks that the results
 * screen names the won topic and marks the skipped and hidden rows, and that the total adds up.
 */
package ie.ralvolin.thepryzmanor.nd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.thepryzmanor.nd.gamescreen.ResultsScreen;

public class NameDropperResultsTest extends NameDropperTestBase {

	@Test
	public void resultsListTheTopicsPlayed() {
		ResultsScreen results = playToResults();
		assertEquals(won, ((Label) results.getViewById("name-topic1-won")).getText());
		assertTrue(results.getViewById("topic2-skipped").isVisible());
		assertTrue(results.getViewById("topic3-hidden").isVisible());
		// The total must equal the won topic's sum plus the bonus, e.g. 40 for the topic and 10
		// bonus must read 50.
		int total = Integer.parseInt(((Label) results.getViewById("totalsum")).getText());
		int bonus = Integer.parseInt(((Label) results.getViewById("bonussum")).getText());
		assertEquals(total, Integer.parseInt(((Label) results.getViewById("sum-topic1-won")).getText()) + bonus);
	}
}
