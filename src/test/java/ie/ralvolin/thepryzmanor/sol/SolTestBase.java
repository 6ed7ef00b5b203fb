package ie.ralvolin.thepryzmanor.sol;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.sol.gamescreen.GuessSplitScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.PickOptionScreen;
import ie.ralvolin.thepryzmanor.sol.view.PieSprite;
import stubs.server.SliceOfLifeEndpoint;
import stubs.server.State;

/** Slice of Life from the hub's kitchen room, against the stand-ins' SliceOfLifeEndpoint. */
public abstract class SolTestBase extends AppTestBase {

	protected State.Account account;

	protected SliceOfLifeEndpoint endpoint() {
		return (SliceOfLifeEndpoint) servers.game().handler(SliceOfLifeEndpoint.ENDPOINT);
	}

	/** A new player in the hub taps the kitchen; the game's menu shows with today's round loaded. */
	protected MenuScreen openGame() {
		return openGame(newAccount());
	}

	protected MenuScreen openGame(State.Account player) {
		account = player;
		launchLoggedIn(account);
		tap("sol");
		MenuScreen menu = waitForScreen(MenuScreen.class, 20);
		assertTrue("today's round loaded", device.waitFor(() -> device.getTopScreen() == menu
				&& (menu.getViewById("play").isInteractive() || menu.getViewById("timer").isVisible()), 10));
		return menu;
	}

	/** Taps the first view with this id that shows (rows and pie slices repeat ids). */
	protected void tapShown(String id) {
		assertTrue("no " + id + " shows on " + device.getTopScreen(), device.waitFor(() -> {
			View view = device.findVisibleView(id);
			return view != null && view.isInteractive();
		}, 10));
		device.tap(device.findVisibleView(id));
		device.idle(0.4);
	}

	/** From the menu or a list: picks the first option and goes on to the pie. */
	protected GuessSplitScreen pickFirstOption(String playId) {
		tapShown(playId);
		waitForScreen(PickOptionScreen.class, 10);
		tapShown("image");
		tapShown("submit");
		return waitForScreen(GuessSplitScreen.class, 10);
	}

	/** Drags the first handle that shows by (dx, dy) world units; returns the pie's slice sizes. */
	protected int[] dragHandle(GuessSplitScreen screen, float dx, float dy) {
		View handle = device.findVisibleView("handle");
		assertNotNull("a handle shows", handle);
		device.drag(handle, dx, dy);
		device.idle(0.3);
		PieSprite pie = screen.getViewById("pie");
		int[] sizes = new int[pie.getPie().getSlices().length];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = pie.getPie().getSlices()[i].getPercentage();
		}
		return sizes;
	}

	/** Submit, then yes on the confirmation. */
	protected void submitGuess() {
		tapShown("submitButton");
		tapShown("confirm");
	}
}
