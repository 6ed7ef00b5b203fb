/*
 * Plays an online game to the end as the winner, with the bots set to botSeconds = 8 so the player
 * can drag each opponent's stamp onto that opponent's slot first. It then follows the end screens
 * in order: game end, results reveal and results. The local player's results are checked against
 * the endpoint's BONUS, and all three bots must be listed as finders of the player's own stamp.
 * The labels must show the bloon-formatted amounts. Finally, tapping a decoy stamp on the results
 * opens the zoom overlay.
 */
package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.GameEndOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultZoomOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultsOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultsRevealOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.model.PlayerResult;
import ie.ralvolin.thepryzmanor.speed_stampede.model.StampResult;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;
import ie.ralvolin.thepryzmanor.vault.VaultManager;
import stubs.server.SpeedStampedeEndpoint;

public class SpeedStampedeResultsTest extends SpeedStampedeOnlineTestBase {

	@Test
	public void findingEveryStampFirstWinsAndTheResultsRevealEveryone() {
		openSpeedStampede();
		// Set before playToBoard so the value is in place when the bots start playing this game.
		ss().botSeconds = 8;
		playToBoard();
		for (int slot = 0; slot < 3; slot++) {
			// stampOf(player, opponent) is that opponent's stamp as the server dealt it. Slots are
			// 0-based here but the view ids are 1-based, so slot 0 is view slot1.
			int stamp = ss().stampOf(player.id, opponent(slot));
			Stamp found = gameplay.getViewById("slot" + (slot + 1)).getViewById("sprite");
			// The guess is judged once that slot's sprite shows exactly this stamp, which means a
			// correct match.
			guess(stamp, slot, () -> found.isVisible() && found.getStampID() == stamp);
		}
		GameEndOverlay end = waitForScreen(GameEndOverlay.class, 40);
		assertTrue("the player found every stamp first", end.getViewById("playerWon").isVisible());

		ResultsRevealOverlay reveal = waitForScreen(ResultsRevealOverlay.class, 20);
		SpeedStampedePlayer me = gameplay.getStateMachine().getLocalPlayer();
		PlayerResult mine = me.getResults();
		assertEquals(SpeedStampedeEndpoint.BONUS, mine.getBonusPoints());
		// The finders of the player's own stamp must be all three bots.
		assertEquals("found by every bot", 3, mine.getOwnStampResult().getFinders().size());
		for (StampResult other : mine.getOthersStampResults()) {
			assertTrue("points for each stamp found", other.getPoints() > 0);
		}
		// The first reveal panel must hold the local player's own stamp.
		assertEquals(me.getStampID(), reveal.getViewById("reveal1").getViewsByType(Stamp.class).get(0).getStampID());
		tapShown("nextButton");

		ResultsOverlay results = waitForScreen(ResultsOverlay.class, 20);
		assertTrue("the winner's line", device.waitFor(() -> results.getViewById("winnerTrue").isVisible(), 10));
		assertEquals(VaultManager.bloonFormat(SpeedStampedeEndpoint.BONUS), ((Label) results.getViewById("bonusBloons")).getText());
		assertEquals(VaultManager.bloonFormat(mine.getTotalPoints()), ((Label) results.getViewById("totalBloons")).getText());
		// Next becomes interactive only once the results have played, so the decoy tap waits for
		// it.
		assertTrue("Next once the results have played", device.waitFor(() -> results.getViewById("nextButton").isInteractive(), 20));
		tapShown("decoyStamp2");
		waitForScreen(ResultZoomOverlay.class, 10);
	}
}
