/*
 * Exercises the hub's secondary screens for a logged-in player whose settings are seeded on the
 * server before launch: the settings screen and its persistence across a restart, session expiry,
 * the email change, the info pages, the rate-us and invite prompts, and per-player settings sync.
 * player() and regular() write server settings that keep the login notices away, or that make the
 * rating and invite prompts fall due. playAGameAndReturn sets the session flag that a played game
 * leaves and then comes back to the hub, where those prompts are checked. Client-side settings are
 * read through the suite's named services, cast to Settings.
 */
package ie.ralvolin.thepryzmanor.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ie.ralvolin.game.core.settings.ApplicationSettings;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.TPMGameSuite;
import ie.ralvolin.thepryzmanor.core.GameOptions;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.InfoScreen;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.SettingsScreen;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.VaultScreen;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.ChangeEmailOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.ConfirmEmailOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.InviteFriendOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.LoginOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.RateUsOverlay;
import stubs.server.State;

/** The hub's settings, email, info, rate-us, invite-call and settings-sync jobs. */
public class HubScreensTest extends AppTestBase {

	/** A player who has seen the mail room and prize notices, so the hub shows none at login. */
	private State.Account player() {
		// These replace the value newAccount set for showMailroomOverlay, and ShowPrizesOverlay is
		// turned off, so neither notice shows at login.
		State.Account account = newAccount();
		servers.state().putSetting(account.id, "showMailroomOverlay", "2");
		servers.state().putSetting(account.id, "ShowPrizesOverlay", "false");
		return account;
	}

	/** A player who has played long and well enough to be asked to rate and to invite. */
	private State.Account regular(long daysPlaying) {
		State.Account account = player();
		// firstPlay is in Unix seconds, set daysPlaying days back. For example, regular(4) stores
		// a time 345600 seconds (4 × 86400) before now.
		servers.state().putSetting(account.id, "firstPlay", String.valueOf(System.currentTimeMillis() / 1000 - daysPlaying * 86400));
		// Together with firstPlay, these counts meet the conditions for the rating and invite
		// prompts, as the tests that expect those prompts show.
		servers.state().putSetting(account.id, "playCount", "5");
		servers.state().putSetting(account.id, "freshSlices", "1");
		servers.state().putSetting(account.id, "bloonsWon", "1000");
		return account;
	}

	/** Types into an input field with the on-screen keyboard, then closes it. */
	private void enter(String field, String text) {
		// Waits for the keyboard overlay before typing so keys are not typed before it is up. Text
		// is appended to the field, as the email test's "me@home" plus ".org" shows.
		tap(field);
		waitForScreen(KeyboardOverlay.class, 5);
		device.type(text);
		tap("enter");
	}

	private Settings service(String name) {
		// Fetches a store such as session_settings, player_settings or global_settings from the
		// suite by name. The cast requires that name to map to a Settings.
		return (Settings) device.getSuite().getService(name);
	}

	/** Away from the hub, a game is played; back at the hub, it refreshes and shows its notice, if any. */
	private void playAGameAndReturn() {
		// The trip to the info screen and back gives the hub a return to react to. The
		// PlayedSalonGame flag set in between marks a game as played.
		tap("credits");
		waitForScreen(InfoScreen.class, 10);
		service("session_settings").setBoolean("PlayedSalonGame", true);
		tap("home");
	}

	@Test
	public void settingsAreAppliedSentAndKept() throws Exception {
		State.Account account = player();
		launchLoggedIn(account);
		// The app registers the device with the server after login, so the first notifications tap
		// below must remove it and the second must add it back.
		assertTrue("registered for notifications", device.waitFor(() -> !servers.state().devices(account.id).isEmpty(), 10));
		tap("settings");
		waitForScreen(SettingsScreen.class, 10);
		tap("music-on");
		tap("sound-on");
		// Each tap flips one toggle. Music and sound end muted in the suite's audio, and vibration
		// ends off, shown by its hidden check mark.
		tap("vibration");
		assertTrue(device.getSuite().getAudio().isMusicMuted() && device.getSuite().getAudio().isSoundMuted());
		assertTrue(device.findView("music-off").isVisible() && !device.findView("vibration/check").isVisible());
		tap("notifications");
		assertTrue("unregistered", device.waitFor(() -> servers.state().devices(account.id).isEmpty(), 10));
		tap("notifications");
		assertTrue("registered again", device.waitFor(() -> !servers.state().devices(account.id).isEmpty(), 10));
		// right picks another avatar. Once the player is back home, the server's avatarId must
		// change from 0.
		tap("right");
		tap("home");
		waitForScreen(MenuScreen.class, 10);
		assertTrue("new avatar sent", device.waitFor(() -> account.avatarId != 0, 10));

		// A restart: the app comes back with everything as it was left.
		logOutAndDisconnect();
		// Logging out first means the shutdown leaves no session behind. The relaunch must then
		// restore muted audio, vibration off and notifications on.
		device.shutdown();
		launchLoggedIn(account);
		tap("settings");
		waitForScreen(SettingsScreen.class, 10);
		assertTrue(device.findView("music-off").isVisible() && device.findView("sound-off").isVisible());
		assertFalse(device.findView("vibration/check").isVisible());
		assertTrue(device.findView("notifications/check").isVisible());
		assertTrue(device.getSuite().getAudio().isMusicMuted());
	}

	@Test
	public void anExpiredSessionLogsInAgain() {
		State.Account account = player();
		// The lifetime is saved so the finally block can restore it even if the launch fails,
		// since the server state is shared.
		long lifetime = servers.state().sessionSeconds;
		servers.state().sessionSeconds = 2;
		try {
			launchLoggedIn(account);
			assertTrue("registered for notifications", device.waitFor(() -> !servers.state().devices(account.id).isEmpty(), 10));
		} finally {
			servers.state().sessionSeconds = lifetime;
		}
		// Idling 3 s outlasts the 2-second session, so the unregister request that follows only
		// succeeds if the app logs in again.
		device.idle(3);
		tap("settings");
		waitForScreen(SettingsScreen.class, 10);
		tap("notifications");
		assertTrue("unregistered", device.waitFor(() -> servers.state().devices(account.id).isEmpty(), 10));
	}

	@Test
	public void aGuestSeesNoEmailRow() {
		// The server creates the guest, and its credentials are stored through the guest setters,
		// so the app logs in as a guest rather than as a named player.
		State.Account guest = servers.state().createGuest();
		guest.termsAccepted = true;
		servers.state().putSetting(guest.id, "showMailroomOverlay", "2");
		GameOptions options = GameOptions.getInstance();
		options.initialize(new ApplicationSettings(RuntimeEnvironment.getApplication(), TPMGameSuite.SUITE_NAME));
		options.setGuestUsername(guest.username);
		options.setGuestPassword(guest.password);
		launch();
		MenuScreen menu = waitForGameScreen(MenuScreen.class, 20);
		assertTrue(device.waitFor(() -> menu.getViewById("settings").isInteractive(), 20));
		tap("settings");
		waitForScreen(SettingsScreen.class, 10);
		assertFalse(device.findView("emailContainer").isVisible());
	}

	@Test
	public void emailIsChangedAndConfirmed() {
		State.Account account = player();
		account.email = "old@example.com";
		launchLoggedIn(account);
		tap("settings");
		SettingsScreen settings = waitForScreen(SettingsScreen.class, 10);
		tap("change-email");
		waitForScreen(ChangeEmailOverlay.class, 5);
		// The first attempt sends a wrong password. The server refuses it, and ok returns to
		// settings with the email unchanged.
		enter("email", "me@home.org");
		enter("password", "wrong1");
		tap("submit");
		ErrorOverlay refused = waitForScreen(ErrorOverlay.class, 10);
		assertEquals("Incorrect password", ((Label) refused.getViewById("error-message")).getText());
		tap("ok");
		waitForScreen(SettingsScreen.class, 5);

		tap("change-email");
		waitForScreen(ChangeEmailOverlay.class, 5);
		enter("password", "secret1");
		enter("email", "me@home");
		assertFalse("a bad address is not sent", device.findView("submit").isInteractive());
		enter("email", ".org");
		tap("submit");
		// The success message also comes in an ErrorOverlay; the server's record must now hold the
		// new address.
		waitForScreen(ErrorOverlay.class, 10);
		assertEquals("me@home.org", account.email);
		tap("ok");
		waitForScreen(SettingsScreen.class, 5);

		// What the vault shows after a gift card is bought.
		new Task(settings) {
			// Run through a Task started with the settings screen; the overlay must then show the
			// address just saved.
			public void run() {
				settings.presentModalScreen(new ConfirmEmailOverlay(settings.getGame()));
			}
		}.start();
		ConfirmEmailOverlay confirm = waitForScreen(ConfirmEmailOverlay.class, 10);
		assertTrue(device.waitFor(() -> "me@home.org".equals(((Label) confirm.getViewById("email")).getText()), 10));
		tap("confirm");
		waitForScreen(SettingsScreen.class, 5);
	}

	@Test
	public void infoPagesMoveByTheTopAndBottomMenus() {
		launchLoggedIn(player());
		tap("credits");
		InfoScreen info = waitForScreen(InfoScreen.class, 10);
		// Each tab replaces the single page in frame-container, and showing requires both menus to
		// mark that page.
		tap("menu-top/privacy");
		assertTrue("privacy shown", device.waitFor(() -> showing(info, "2-privacy"), 5));
		tap("menu-bottom/credits");
		assertTrue("credits shown", device.waitFor(() -> showing(info, "4-credits"), 5));
		tap("menu-top/tos");
		assertTrue("terms shown", device.waitFor(() -> showing(info, "1-tos"), 5));
		// The bottom tab of the page on show scrolls up and leaves the page scrolling.
		tap("menu-bottom/tos");
		// main turning interactive again shows that scrolling resumed after the scroll to the top.
		assertTrue("scrolls again", device.waitFor(() -> info.getViewById("main").isInteractive(), 5));
		tap("home");
		waitForScreen(MenuScreen.class, 10);
	}

	private static boolean showing(InfoScreen info, String frame) {
		View frames = info.getViewById("frame-container");
		// Frame ids carry a two-character prefix, so "2-privacy" gives "privacy", which names the
		// menu-top-privacy and menu-bottom-privacy markers.
		String page = frame.substring(2);
		// Exactly one child must be present, so a frame still leaving while the new one enters
		// does not count as shown.
		return frames.getChildren().size() == 1 && frames.getChildren().get(0).identifier.equals(frame)
				&& info.getViewById("menu-top-" + page).isVisible() && info.getViewById("menu-bottom-" + page).isVisible();
	}

	@Test
	public void aRegularWhoDislikesSendsFeedback() {
		State.Account account = regular(4);
		launchLoggedIn(account);
		playAGameAndReturn();
		waitForScreen(RateUsOverlay.class, 10);
		device.idle(0.5);
		tap("dislike");
		device.idle(1);
		tap("submit");
		device.idle(1);
		// A submit with an empty field must send nothing and leave the rating overlay on top.
		assertTrue("empty feedback is not sent", servers.state().feedback.isEmpty() && device.getTopScreen() instanceof RateUsOverlay);
		enter("feedback", "More rooms please");
		tap("submit");
		waitForScreen(ErrorOverlay.class, 10);
		// The server keeps each feedback entry with its form fields; the first entry's feedback
		// field must hold the typed text.
		assertEquals("More rooms please", servers.state().feedback.get(0).fields.get("feedback"));
		tap("ok");
		waitForScreen(MenuScreen.class, 5);
	}

	@Test
	public void aNewPlayerIsNotAskedYet() {
		State.Account account = regular(0);
		// Not recorded yet: the hub records the first play when it first checks the notices.
		servers.state().putSetting(account.id, "firstPlay", "0");
		// With firstPlay at 0, the hub stores the current time during its check, so the player
		// counts as new and no prompt falls due.
		MenuScreen menu = launchLoggedIn(account);
		playAGameAndReturn();
		// A nonzero firstPlay in player_settings shows that the check ran. The idle then gives any
		// prompt time to appear before the top screen is compared with the hub.
		assertTrue(device.waitFor(() -> service("player_settings").getLong("firstPlay", 0) != 0, 10));
		device.idle(1);
		assertEquals(menu, device.getTopScreen());
	}

	@Test
	public void theInviteCallLeadsToTheVault() {
		State.Account account = regular(4);
		// With the rating prompt turned off, the invite prompt is the one that comes up after the
		// game.
		servers.state().putSetting(account.id, "showRatingOverlay", "false");
		launchLoggedIn(account);
		playAGameAndReturn();
		waitForScreen(InviteFriendOverlay.class, 10);
		tap("ok");
		assertTrue(device.waitFor(() -> device.getSuite().getCurrentGame().getCurrentScreen() instanceof VaultScreen, 10));
	}

	@Test
	public void settingsAreSyncedAndKeptPerPlayer() {
		State.Account first = player(), second = player();
		// A null account id stores a global setting, which must arrive in the client's
		// global_settings as the int 7.
		servers.state().putSetting(null, "inviteOverlayMinPlayCount", "7");
		servers.state().putSetting(first.id, "notifications", "false");
		launchLoggedIn(first);
		assertEquals(7, service("global_settings").getInt("inviteOverlayMinPlayCount", 0));
		// first has no playCount before launch, so the value 1 on the server shows this login was
		// counted and synced.
		assertEquals("1", servers.state().setting(first.id, "playCount").value);
		tap("settings");
		waitForScreen(SettingsScreen.class, 10);
		assertFalse(device.findView("notifications/check").isVisible());
		tap("home");

		// Switching accounts on the same device must not carry first's notifications choice over
		// to second.
		tap("logout");
		tap("confirm");
		waitForScreen(LoginOverlay.class, 10);
		enter("username-input", second.username);
		enter("password-input", second.password);
		tap("enter");
		MenuScreen menu = waitForScreen(MenuScreen.class, 20);
		assertTrue(device.waitFor(() -> menu.getViewById("settings").isInteractive(), 20));
		tap("settings");
		waitForScreen(SettingsScreen.class, 10);
		assertTrue(device.findView("notifications/check").isVisible());
		// second never changed notifications, so nothing is stored for it, while first's "false"
		// stays on the server.
		assertNull(servers.state().setting(second.id, "notifications"));
		assertEquals("false", servers.state().setting(first.id, "notifications").value);
	}
}

