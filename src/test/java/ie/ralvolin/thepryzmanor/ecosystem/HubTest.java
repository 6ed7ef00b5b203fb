/*
 * Covers the way from launch until the hub takes input: the splash and signup path, the server's
 * version and downtime gates that end the app, room availability from the server's room status,
 * and back-key navigation out of the signup flow. Each server-wide change is undone in a finally
 * block, so later tests see the defaults.
 */
package ie.ralvolin.thepryzmanor.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.core.gamescreen.TPMLoadingScreen;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.LoginOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.SignupOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.UpdateOverlay;
import stubs.server.State;

/** The hub's way in: the start, the version gate, room lights and the back key. */
public class HubTest extends AppTestBase {

	@Test
	public void storedLoginReachesTheLitHub() {
		State.Account account = newAccount();
		launchLoggedIn(account);
		assertEquals(account.username, Sloth.getInstance().getAuthenticationManager().getCurrentPlayer().getUsername());
	}

	@Test
	public void splashLeadsToTheMainMenuWithSignupForANewPlayer() {
		launch();
		// A one-element array lets the lambda record across polls whether the loading screen was
		// ever current before the menu replaced it.
		boolean[] splash = {false};
		assertTrue(device.waitFor(() -> {
			Game game = device.getSuite().getCurrentGame();
			splash[0] |= game != null && game.getCurrentScreen() instanceof TPMLoadingScreen;
			return game != null && game.getCurrentScreen() instanceof MenuScreen;
		}, 20));
		assertTrue("splash shown first", splash[0]);
		waitForScreen(SignupOverlay.class, 20);
	}

	@Test
	public void anAppBelowTheMinimumVersionIsToldToUpdateAndExits() {
		// Raising the server's minimum version makes it turn this build away; dismissing the
		// update overlay must finish the app.
		servers.api().setMinVersion(2);
		try {
			launch();
			waitForScreen(UpdateOverlay.class, 20);
			tap("dismiss");
			assertTrue(device.getSuite().isFinishing());
		} finally {
			servers.api().setMinVersion(0);
		}
	}

	@Test
	public void downtimeShowsTheServersMessageAndExits() {
		// The downtime text must reach the error overlay unchanged, and ok must close the app.
		servers.api().setDowntime("Back at six");
		try {
			launch();
			waitForScreen(ErrorOverlay.class, 20);
			assertEquals("Back at six", ((Label) device.findView("error-message")).getText());
			tap("ok");
			assertTrue(device.getSuite().isFinishing());
		} finally {
			servers.api().setDowntime(null);
		}
	}

	@Test
	public void roomsLightUpFromTheRoomStatus() {
		// Room 4 backs the vault button and room 3 the name dropper button, as the assertions
		// below show. Passing true or false opens or shuts the room.
		servers.state().setRoom(4, true, null);
		servers.state().setRoom(3, false, null);
		try {
			MenuScreen menu = launchLoggedIn(newAccount());
			assertTrue("vault open", menu.getViewById("vault").isInteractive());
			assertFalse("name dropper shut", menu.getViewById("nd").isInteractive());
		} finally {
			// Passing null for the flag removes the setting again.
			servers.state().setRoom(4, null, null);
			servers.state().setRoom(3, null, null);
		}
	}

	@Test
	public void backLeavesSignupForLoginThenClosesTheApp() {
		launch();
		waitForScreen(SignupOverlay.class, 20);
		// The first back key moves from signup to login, and the second finishes the app.
		device.back();
		waitForScreen(LoginOverlay.class, 10);
		device.back();
		assertTrue(device.waitFor(device.getSuite()::isFinishing, 5));
	}
}
