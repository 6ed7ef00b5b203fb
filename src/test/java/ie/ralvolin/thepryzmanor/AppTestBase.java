package ie.ralvolin.thepryzmanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ie.ralvolin.game.core.settings.ApplicationSettings;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.thepryzmanor.core.GameOptions;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen;
import stubs.device.DeviceApplication;
import stubs.device.DeviceHost;
import stubs.server.StandIns;
import stubs.server.State;

/**
 * Runs the app as it starts on the device stand-in, against the stand-ins of stubs/. Surefire
 * gives each test class its own JVM; each test ends logged out with the activity closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public abstract class AppTestBase {

	private static final AtomicInteger NAMES = new AtomicInteger();

	protected StandIns servers;
	protected DeviceHost device;

	@Before
	public void startServers() {
		servers = DeviceApplication.standIns();
	}

	@After
	public void closeApp() throws InterruptedException {
		if (device != null) {
			if (Sloth.getInstance().getAuthenticationManager().isAuthenticated()) {
				logOutAndDisconnect();
			}
			device.shutdown();
		}
	}

	/** Logs out and drops the connection, on the game loop, where the app's own log-out runs. */
	protected void logOutAndDisconnect() {
		device.onGameLoop(() -> {
			Sloth.getInstance().getAuthenticationManager().deauthenticate();
			Sloth.getInstance().disconnect();
		});
	}

	/**
	 * A new account on the stand-ins that has accepted the terms and, as a returning player, has
	 * seen the hub's one-time mail room notice (its synced setting showMailroomOverlay is SIGN).
	 */
	protected State.Account newAccount() {
		State.Account account = servers.state().addAccount("player" + NAMES.incrementAndGet() + "_" + (System.nanoTime() % 100000), "secret1", null);
		account.termsAccepted = true;
		servers.state().putSetting(account.id, "showMailroomOverlay", "1");
		return account;
	}

	/** Starts the app on the device. */
	protected void launch() {
		device = DeviceHost.launch(TPMGameSuite.class);
	}

	/** Starts the app as a returning player whose login is stored, and waits for the lit hub. */
	protected MenuScreen launchLoggedIn(State.Account account) {
		GameOptions options = GameOptions.getInstance();
		options.initialize(new ApplicationSettings(RuntimeEnvironment.getApplication(), TPMGameSuite.SUITE_NAME));
		options.setUsername(account.username);
		options.setPassword(account.password);
		launch();
		MenuScreen menu = waitForGameScreen(MenuScreen.class, 20);
		assertTrue("logged in", device.waitFor(() -> Sloth.getInstance().getAuthenticationManager().isAuthenticated() && device.getTopScreen() == menu, 20));
		assertTrue("rooms lit", device.waitFor(() -> menu.getViewById("settings").isInteractive(), 10));
		return menu;
	}

	/** Waits until the screen that takes input is of this class. */
	protected <T extends GameScreen> T waitForScreen(Class<T> type, double seconds) {
		return waitFor(type, seconds, () -> device.getTopScreen());
	}

	/** Waits until the current game's screen (under any modal) is of this class. */
	protected <T extends GameScreen> T waitForGameScreen(Class<T> type, double seconds) {
		return waitFor(type, seconds, () -> device.getSuite().getCurrentGame() == null ? null : device.getSuite().getCurrentGame().getCurrentScreen());
	}

	private <T extends GameScreen> T waitFor(Class<T> type, double seconds, Supplier<GameScreen> screen) {
		AtomicReference<T> found = new AtomicReference<>();
		assertTrue("waiting for " + type.getSimpleName() + ", showing " + device.getTopScreen(), device.waitFor(() -> {
			GameScreen current = screen.get();
			if (type.isInstance(current) && current.contentIsLoaded()) {
				found.set(type.cast(current));
			}
			return found.get() != null;
		}, seconds));
		device.onGameLoop(() -> { }); // the screen has resumed
		return found.get();
	}

	/** Taps the view with this id on the screen that takes input, once it shows. */
	protected void tap(String id) {
		View view = device.waitForView(id, 10);
		assertNotNull("no view " + id + " on " + device.getTopScreen(), view);
		assertTrue("view " + id + " takes no taps", device.waitFor(view::isInteractive, 5));
		device.tap(view);
		device.idle(0.4);
	}

	/** Types on the keyboard overlay once it shows, until its input holds the text. */
	protected void typeOnKeyboard(String text) {
		Label input = waitForScreen(KeyboardOverlay.class, 10).getViewById("input");
		device.type(text);
		// Keys typed while the keyboard is still sliding in are lost; typed again then.
		for (int tries = 0; tries < 5 && !device.waitFor(() -> input.getText().equals(text), 3); tries++) {
			if (input.getText().isEmpty()) {
				device.type(text);
			}
		}
		assertEquals(text, input.getText());
	}
}
