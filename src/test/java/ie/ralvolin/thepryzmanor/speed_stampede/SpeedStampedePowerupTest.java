package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.PowerupSelectionOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChooseDescriptorScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.PowerupActivatedOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;
import stubs.server.SpeedStampedeEndpoint;

public class SpeedStampedePowerupTest extends SpeedStampedeOnlineTestBase {

	@Test
	public void swapGivesANewStampAndAllYouCanEatMakesMissesFree() {
		openSpeedStampede();
		servers.state().addPowerups(player.id, SpeedStampedeEndpoint.ENDPOINT, SpeedStampedeEndpoint.SWAP, 1);
		servers.state().addPowerups(player.id, SpeedStampedeEndpoint.ENDPOINT, SpeedStampedeEndpoint.ALL_YOU_CAN_EAT, 1);
		tapShown("play");
		ChooseDescriptorScreen words = waitForScreen(ChooseDescriptorScreen.class, 40);
		// stampOf(player, player) is the stamp dealt to the player itself; it is read before Swap
		// so the change can be detected.
		int dealt = ss().stampOf(player.id, player.id);
		tapShown("powerup");
		waitForScreen(PowerupSelectionOverlay.class, 10);
		tapShown("use");
		assertTrue("a new stamp from the server", device.waitFor(() -> ss().stampOf(player.id, player.id) != dealt, 10));
		int swapped = ss().stampOf(player.id, player.id);
		assertTrue("shown", device.waitFor(() -> ((Stamp) words.getViewById("stamp")).getStampID() == swapped, 10));
		assertEquals(0, servers.state().powerupsOwned(player.id, SpeedStampedeEndpoint.ENDPOINT, SpeedStampedeEndpoint.SWAP));
		assertFalse("one power-up a phase", words.getViewById("powerup").isInteractive());

		// Makes sure the selection overlay has closed and the word screen is on top before the
		// words and decoys are picked.
		waitForScreen(ChooseDescriptorScreen.class, 10);
		pickWordAndDecoys();
		waitForBoard();
		assertEquals(swapped, gameplay.getStateMachine().getLocalPlayer().getStampID());
		tapShown("powerup");
		waitForScreen(PowerupSelectionOverlay.class, 10);
		tapShown("use");
		waitForScreen(PowerupActivatedOverlay.class, 10);
		assertEquals(0, servers.state().powerupsOwned(player.id, SpeedStampedeEndpoint.ENDPOINT, SpeedStampedeEndpoint.ALL_YOU_CAN_EAT));
		waitForScreen(gameplay.getClass(), 15);
		// The first distractor serves as the miss. The guess counts as judged once the server has
		// recorded exactly one guess from this player.
		int miss = ss().distractors(player.id).get(0);
		guess(miss, 0, () -> ss().guesses(player.id) == 1);
		assertTrue("back on the board", device.waitFor(() -> gameplay.getStampByID(miss).isInteractive(), 5));
		// Five lit icons is the full count, the same number the stampede test expects after a
		// refill, so the miss spent none.
		assertEquals("a miss costs nothing while it lasts", 5, freeGuesses());
	}
}
