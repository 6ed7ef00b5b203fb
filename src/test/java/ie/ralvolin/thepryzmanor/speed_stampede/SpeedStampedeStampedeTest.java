/*
 * Drops the same distractor on a slot five times. The first four misses must leave 4, 3, 2 and
 * then 1 free guesses. The fifth brings up the stampede overlay, which the server must record.
 * Afterwards the board returns with all five free guesses.
 */
package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.StampedeOverlay;

public class SpeedStampedeStampedeTest extends SpeedStampedeOnlineTestBase {

	@Test
	public void fiveMissesSetOffAStampede() {
		openSpeedStampede();
		playToBoard();
		int miss = ss().distractors(player.id).get(0);
		for (int left = 4; left > 0; left--) {
			int expected = left;
			// left % 3 spreads the misses over slots 1, 0, 2 and 1. expected is copied because the
			// lambda needs an effectively final value.
			guess(miss, left % 3, () -> freeGuesses() == expected);
		}
		guess(miss, 0, () -> device.getTopScreen() instanceof StampedeOverlay);
		assertTrue("the server hears of it", device.waitFor(() -> ss().stampedes(player.id) == 1, 5));
		assertTrue("over after the stampede time", device.waitFor(() -> device.getTopScreen() == gameplay, 15));
		assertEquals("the free guesses back", 5, freeGuesses());
	}
}
