package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertTrue;

import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChooseDescriptorScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.GameplayScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.MainMenu;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.WaitDescriptorScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.TutorialOverlay;
import stubs.server.State;

/** Speed Stampede from the hub's mailroom room (endpoint 7). */
public abstract class SpeedStampedeTestBase extends AppTestBase {

	protected State.Account account;

	/** A new player in the hub taps the mailroom; the game's menu shows. */
	protected MainMenu openGame() {
		return openGame(newAccount());
	}

	protected MainMenu openGame(State.Account player) {
		account = player;
		launchLoggedIn(account);
		tap("speed_stampede");
		return waitForScreen(MainMenu.class, 30);
	}

	/** Taps the first view with this id that shows and takes taps (rows and sections repeat ids). */
	protected void tapShown(String id) {
		assertTrue("no " + id + " shows on " + device.getTopScreen(), device.waitFor(() -> {
			View view = device.findVisibleView(id);
			return view != null && view.isInteractive();
		}, 20));
		device.tap(device.findVisibleView(id));
		device.idle(0.4);
	}

	/** Waits for the tutorial section with this id, then confirms it. */
	protected void confirmSection(String section, double seconds) {
		assertTrue("tutorial section " + section + ", showing " + device.getTopScreen(), device.waitFor(() ->
				device.getTopScreen() instanceof TutorialOverlay && device.findVisibleView(section) != null, seconds));
		tapShown("confirm");
	}

	/** Waits until a view with this id shows on the top screen. */
	protected void waitShown(String id, double seconds) {
		assertTrue(id + " never shows on " + device.getTopScreen(), device.waitFor(() -> device.findVisibleView(id) != null, seconds));
	}

	/** Drags the view's centre onto the target's centre, finely enough for a stamp to follow. */
	protected void dragOnto(View view, View target) {
		Vector2 from = view.positionInWindow();
		Vector2 to = target.positionInWindow();
		device.drag(view, to.x - from.x, to.y - from.y, 100);
		device.idle(0.5);
	}

	/** The player's synced settings (ss_play_count counts the plays). */
	protected int playCount() {
		return ((VersionedSettings) device.getSuite().getService("player_settings")).getInt("ss_play_count", 0);
	}

	/**
	 * On the word list: taps the first word (again, if the tap came while the words were still
	 * sliding in), then Next once one sits on the target.
	 */
	protected WaitDescriptorScreen pickFirstWord() {
		chooseFirstWord();
		return waitForGameScreen(WaitDescriptorScreen.class, 20);
	}

	/** The first word, tapped again while the words still slide in, then Next. */
	protected void chooseFirstWord() {
		View next = device.waitForView("nextButton", 20);
		for (int i = 0; i < 10 && !next.isInteractive(); i++) {
			tapShown("descriptor");
			device.waitFor(next::isInteractive, 2);
		}
		tapShown("nextButton");
	}

	/** Play from the menu, as a new player: tutorial stage 1 up to its word list. */
	protected ChooseDescriptorScreen playStageOneToWords() {
		tapShown("play");
		confirmSection("intro", 30);
		ChooseDescriptorScreen screen = waitForGameScreen(ChooseDescriptorScreen.class, 30);
		confirmSection("s1-stamp", 20);
		waitShown("tapToZoom", 20);
		tapShown("stamp");
		tapShown("close");
		confirmSection("s1-description", 20);
		// The words stay still until the player has scrolled them once.
		waitShown("scrollUpDown", 30);
		device.drag(screen.getViewById("descriptorScrollView"), 0, 100);
		return screen;
	}

	/**
	 * On the board, once the stamps are dealt and no overlay covers it: drags each opponent's stamp
	 * (botStamps, in the opponents' order) onto the slot holding their word, and waits for each match.
	 */
	protected void matchOpponents(GameplayScreen gameplay, int... botStamps) {
		for (int i = 0; i < botStamps.length; i++) {
			int stampID = botStamps[i];
			assertTrue("stamp " + stampID + " dealt", device.waitFor(() -> device.getTopScreen() == gameplay
					&& gameplay.getStampByID(stampID) != null && gameplay.getStampByID(stampID).isInteractive(), 30));
			View slot = gameplay.getViewById("slot" + (i + 1));
			dragOnto(gameplay.getStampByID(stampID), slot);
			assertTrue("stamp " + stampID + " matched", device.waitFor(() -> slot.getViewById("sprite").isVisible(), 10));
		}
	}
}
