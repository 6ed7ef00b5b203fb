/*
 * Starts an online game matched with three bots and checks their names and the stamp dealt on the
 * word-choice screen. After a word and decoys are picked and the board is up, it checks that each
 * bot's stamp is on the board and that the local player holds a decoy on each bot's word.
 */
package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChooseDescriptorScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Pairing;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

public class SpeedStampedeMatchTest extends SpeedStampedeOnlineTestBase {

	@Test
	public void matchedWithBotsPicksAWordHidesDecoysAndGetsTheBoard() {
		openSpeedStampede();
		tapShown("play");
		ChooseDescriptorScreen words = waitForScreen(ChooseDescriptorScreen.class, 40);
		StateMachine machine = words.getStateMachine();
		List<String> opponents = new ArrayList<>();
		for (SpeedStampedePlayer opponent : machine.getOpponents()) {
			opponents.add(opponent.getUsername());
		}
		// The bots must come in this order, because opponent(slot) and getOpponents().get(slot)
		// below index them by position.
		assertEquals(List.of("Bramble", "Clover", "Thistle"), opponents);
		// The stamp shown while choosing must be the one the server dealt to the player.
		assertEquals("the stamp the server dealt", ss().stampOf(player.id, player.id), ((Stamp) words.getViewById("stamp")).getStampID());

		pickWordAndDecoys();
		waitForBoard();
		assertEquals(ss().stampOf(player.id, player.id), machine.getLocalPlayer().getStampID());
		for (int slot = 0; slot < 3; slot++) {
			int bot = opponent(slot);
			assertTrue("bot " + slot + "'s stamp on the board", gameplay.getStampByID(ss().stampOf(player.id, bot)) != null);
			boolean hidden = false;
			// A bot counts as covered when any of the local player's decoys pairs that bot's word
			// with the decoy stamp the server dealt for it.
			for (Pairing decoy : machine.getLocalPlayer().getDecoys()) {
				hidden |= decoy.getDescriptorID() == machine.getOpponents().get(slot).getDescriptor().getID()
						&& decoy.getStamp() == ss().decoyOf(player.id, player.id, bot);
			}
			assertTrue("the server holds the decoy on bot " + slot + "'s word", hidden);
		}
	}
}
