/*
 * Plays a board against slow bots and checks how guesses are judged. A wrong stamp costs one of
 * five free guesses and returns to the board; a decoy costs one too, and the board's own verifier
 * calls it DECOY. Each right stamp fills its slot at no cost. Once all three are found the bin
 * shows, and a distractor dragged into it is removed on the server.
 */
package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.GameplayScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.model.LocalGuessVerifier;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

public class SpeedStampedeGuessTest extends SpeedStampedeOnlineTestBase {

	@Test
	public void guessesAreJudgedAndAStampIsBinnedOnceAllAreFound() {
		openSpeedStampede();
		// Slow bots, set before the board is dealt.
		ss().botSeconds = 30;
		playToBoard();
		List<Integer> distractors = ss().distractors(player.id);

		assertEquals(5, freeGuesses());
		// Each guess names the stamp, the target slot, and a condition to wait for; here the count
		// falling from 5 to 4 shows the wrong guess was charged.
		guess(distractors.get(0), 0, () -> freeGuesses() == 4);
		assertTrue("back on the board", device.waitFor(() -> gameplay.getStampByID(distractors.get(0)) != null
				&& gameplay.getStampByID(distractors.get(0)).isInteractive(), 5));

		// The server's decoy for these opponents, dropped on slot 0, is charged like a wrong
		// stamp: 4 falls to 3.
		int decoy = ss().decoyOf(player.id, opponent(1), opponent(0));
		guess(decoy, 0, () -> freeGuesses() == 3);
		assertEquals("the board's codes know it for a decoy", LocalGuessVerifier.Result.DECOY,
				gameplay.getStateMachine().getSettings().guess(gameplay.getStateMachine().getOpponents().get(0).getDescriptor().getID(), decoy));

		// Slot n + 1 takes opponent n's stamp; each right guess is confirmed when that slot's
		// sprite shows the stamp id.
		for (int slot = 0; slot < 3; slot++) {
			int stamp = ss().stampOf(player.id, opponent(slot));
			Stamp found = gameplay.getViewById("slot" + (slot + 1)).getViewById("sprite");
			guess(stamp, slot, () -> found.isVisible() && found.getStampID() == stamp);
		}
		// Still 3 after three right guesses, so only the wrong guess and the decoy were charged.
		assertEquals("right guesses are free", 3, freeGuesses());
		assertTrue("bloons won", Integer.parseInt(((Label) gameplay.getViewById("bloons")).getText()) > 0);

		View bin = gameplay.getViewById("bin");
		// The bin appears only after every stamp is found, and it is accepted only while the board
		// is the top screen.
		assertTrue("the bin, once every stamp is found", device.waitFor(() -> bin.isVisible() && device.getTopScreen() == gameplay, 15));
		Stamp binned = gameplay.getStampByID(distractors.get(1));
		// Up off the board first (a stamp is picked up by a move towards the slots), then across to the bin.
		Vector2 from = binned.positionInWindow(), to = bin.positionInWindow();
		// The path first moves 150 up, then covers the rest of the way, so 150 comes off the y
		// distance: from (100, 200) to a bin at (400, 600) it moves (0, 150) and then (300, 250).
		device.dragAlong(binned, 0, 150, to.x - from.x, to.y - from.y - 150);
		// Removal is read from the server's record; after that, the sprite must be hidden and the
		// board must still be the top screen.
		assertTrue("taken off the board", device.waitFor(() -> ss().removed(player.id).contains(distractors.get(1)), 5));
		assertFalse(binned.isVisible());
		assertTrue(device.getTopScreen() instanceof GameplayScreen);
	}
}
