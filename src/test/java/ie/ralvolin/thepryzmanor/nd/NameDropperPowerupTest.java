/*
 * Puts one Tip Off in the player's vault on the test server and starts a bot game. It uses the
 * powerup from the selection overlay, then checks that the guesser's screen shows the topic's
 * first letter and that the vault count falls to zero.
 */
package ie.ralvolin.thepryzmanor.nd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.PowerupSelectionOverlay;
import ie.ralvolin.thepryzmanor.nd.gamescreen.GuesserScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.PowerupOverlay;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.RoundResultOverlay;
import stubs.server.NameDropperEndpoint;

public class NameDropperPowerupTest extends NameDropperTestBase {

	@Test
	public void tipOffFromTheVaultGivesTheFirstLetter() {
		openNameDropper();
		// Added after the menu opens, because openNameDropper is what creates the account that
		// player.id names.
		servers.state().addPowerups(player.id, NameDropperEndpoint.ENDPOINT, NameDropperEndpoint.TIP_OFF, 1);
		GuesserScreen guesser = playWithBot();
		tap("powerup");
		waitForScreen(PowerupSelectionOverlay.class, 10);
		// Without this pause the tap on "use" could land before the overlay is in place.
		device.idle(1); // the overlay slides in
		tap("use");
		waitForScreen(PowerupOverlay.class, 10);
		String article = nd().article(player.id);
		assertEquals(article.substring(0, 1), ((Label) guesser.getViewById("tipOffLetter")).getText());
		assertEquals(0, servers.state().powerupsOwned(player.id, NameDropperEndpoint.ENDPOINT, NameDropperEndpoint.TIP_OFF));

		waitForScreen(GuesserScreen.class, 10);
		// The first letter is already given, so only the rest of the topic is typed; the round
		// result overlay shows the guess went through.
		guess(article.substring(1));
		waitForScreen(RoundResultOverlay.class, 10);
	}
}
