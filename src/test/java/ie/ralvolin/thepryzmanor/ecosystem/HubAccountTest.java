/*
 * Drives the hub's account flows through taps and on-screen typing, then checks the outcome both
 * in the client's authentication manager and in the server state's account records. Each test
 * seeds the server state first, launches the app, waits for the overlay that should take input,
 * and acts on it. Waits take timeouts in seconds, so slow loading delays a step rather than
 * failing it. Credentials stored through GameOptions before launch make the app log in by itself,
 * which the terms test uses to reach the server's terms prompt.
 */
package ie.ralvolin.thepryzmanor.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ie.ralvolin.game.core.settings.ApplicationSettings;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.authentication.AuthenticationManager;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.TPMGameSuite;
import ie.ralvolin.thepryzmanor.core.GameOptions;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.LoginOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.SignupOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.TermsAcceptOverlay;
import stubs.server.State;

/** The hub's account jobs, typed in as a user would: sign up, log in, guest, log out, terms. */
public class HubAccountTest extends AppTestBase {

	/**
	 * Looked up through the Sloth singleton on every call, so each check sees the manager's
	 * current state after login or logout.
	 */
	private static AuthenticationManager auth() {
		return Sloth.getInstance().getAuthenticationManager();
	}

	/** Taps a field, types on the keyboard that comes up, and closes it with its Done key. */
	private void enter(String field, String text) {
		// Unlike the base class's typeOnKeyboard, this types without checking the field, then
		// idles 0.3 s before the Done key. Text is appended to what the field already holds, which
		// the signup test relies on.
		tap(field);
		device.type(text);
		device.idle(0.3);
		tap("enter");
	}

	/**
	 * Only the view and its direct parent are checked. A label marked visible inside a hidden
	 * container would otherwise pass as shown.
	 */
	private void waitUntilShown(String id) {
		assertTrue(id + " shown", device.waitFor(() -> {
			View view = device.findView(id);
			return view != null && view.isVisible() && (view.getParent() == null || view.getParent().isVisible());
		}, 10));
	}

	@Test
	public void signupShowsATakenNameAndAShortPasswordThenLogsTheNewPlayerIn() {
		// The account exists on the server before launch, so the username check finds the name
		// taken.
		State.Account taken = newAccount();
		launch();
		waitForScreen(SignupOverlay.class, 20);
		enter("username", taken.username);
		waitUntilShown("usernameError");
		assertEquals("That username is taken", ((Label) device.findView("usernameError")).getText());

		// Typing "b" after the taken name appends, giving this new name. The password grows the
		// same way: "abc" is too short and brings up the hint, then "def1" completes "abcdef1".
		String name = taken.username + "b";
		enter("username", "b");
		tap("submitUsername");
		enter("password", "abc");
		waitUntilShown("password-hint");
		enter("password", "def1");
		enter("repeatPassword", "abcdef1");
		enter("email", name + "@example.com");
		tap("submit");

		// The server's record must hold the full appended password, which proves the typed text
		// reached it.
		assertTrue("logged in", device.waitFor(() -> auth().isAuthenticated(), 20));
		assertEquals(name, auth().getCurrentPlayer().getUsername());
		assertEquals("abcdef1", servers.state().account(name).password);
	}

	@Test
	public void loginShowsAWrongPasswordThenLogsIn() {
		State.Account account = newAccount();
		launch();
		waitForScreen(SignupOverlay.class, 20);
		tap("existing-user");
		waitForScreen(LoginOverlay.class, 10);
		enter("username-input", account.username);
		enter("password-input", "wrong1");
		// enter already closed the keyboard with its Done key; this second tap on the overlay's
		// enter submits the login.
		tap("enter");
		waitForScreen(ErrorOverlay.class, 20);
		assertEquals("Incorrect Username or Password", ((Label) device.findView("error-message")).getText());
		assertFalse(auth().isAuthenticated());

		tap("ok");
		waitForScreen(LoginOverlay.class, 10);
		// The field keeps the wrong password after the error, so it is erased one backspace per
		// character, six for "wrong1", before the right one is typed.
		tap("password-input");
		for (int i = 0; i < "wrong1".length(); i++) {
			tap("backspace");
		}
		device.type(account.password);
		// The first tap closes the keyboard and the second submits, as in the wrong-password
		// attempt above.
		tap("enter");
		tap("enter");
		MenuScreen menu = waitForScreen(MenuScreen.class, 20);
		assertTrue("logged in", device.waitFor(() -> auth().isAuthenticated(), 10));
		assertEquals(account.username, auth().getCurrentPlayer().getUsername());
		assertTrue("rooms lit", device.waitFor(() -> menu.getViewById("settings").isInteractive(), 10));
	}

	@Test
	public void aSavedLoginBeyondLatin1SyncsTheSettings() {
		State.Account account = newAccount();
		// The stored password contains a character outside Latin-1. The test passes only if the
		// saved login still authenticates and playCount then appears on the server, which shows
		// that a settings sync happened.
		account.password = "hasło1";
		launchLoggedIn(account);
		assertTrue("settings synced", device.waitFor(() -> servers.state().setting(account.id, "playCount") != null, 10));
	}

	@Test
	public void guestPlaysOnANewGuestAccount() {
		launch();
		waitForScreen(SignupOverlay.class, 20);
		tap("guest");
		assertTrue("logged in", device.waitFor(() -> auth().isAuthenticated(), 20));
		// The server creates the guest account, so the record is found by the name the client
		// reports. It must then be flagged as a guest both there and in GameOptions.
		State.Account guest = servers.state().account(auth().getCurrentPlayer().getUsername());
		assertTrue(guest.guest);
		assertTrue(GameOptions.getInstance().isGuestAccount());
		assertTrue("settings synced", device.waitFor(() -> servers.state().setting(guest.id, "playCount") != null, 10));
	}

	@Test
	public void logoutReturnsToTheLoginOverlayAndForgetsTheLogin() {
		// After logout the hub stays the current game screen under the login overlay. Its rooms
		// must no longer take taps, and the stored credentials must be gone.
		launchLoggedIn(newAccount());
		tap("logout");
		waitForScreen(ConfirmationOverlay.class, 10);
		tap("confirm");
		waitForScreen(LoginOverlay.class, 10);
		assertFalse(auth().isAuthenticated());
		assertFalse(GameOptions.getInstance().hasCredentials());
		assertFalse("rooms off", ((MenuScreen) device.getSuite().getCurrentGame().getCurrentScreen()).getViewById("settings").isInteractive());
	}

	@Test
	public void termsAskedByTheServerAreAcceptedWithTheCheckbox() {
		// Made without newAccount, so termsAccepted is not set and the server asks for the terms
		// at login.
		State.Account account = servers.state().addAccount("terms" + (System.nanoTime() % 100000), "secret1", null);
		GameOptions options = GameOptions.getInstance();
		// The stored credentials make the app log in on its own, as in launchLoggedIn, but the
		// test waits for the terms overlay instead of the hub.
		options.initialize(new ApplicationSettings(RuntimeEnvironment.getApplication(), TPMGameSuite.SUITE_NAME));
		options.setUsername(account.username);
		options.setPassword(account.password);
		launch();
		waitForScreen(TermsAcceptOverlay.class, 20);
		// The accept button must stay disabled until the checkbox is ticked.
		assertFalse(device.findView("accept").isInteractive());
		tap("checkbox");
		tap("accept");
		waitForScreen(MenuScreen.class, 10);
		// The server updates this same account object when it handles the acceptance, so the field
		// is polled rather than read once.
		assertTrue("accepted on the server", device.waitFor(() -> account.termsAccepted, 5));
	}
}
