/*
 * Drives the game's menu through the device helpers, with each wait polling up to a timeout given
 * in seconds. The first test starts a first, tutorial play and presses back twice. Dismissing the
 * confirmation must keep the same word screen on top. Confirming must return to the menu with no
 * play counted. The second test opens the help overlay and swipes through its pages.
 */
package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.help.GameHelpOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChooseDescriptorScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.MainMenu;

/** Leaving a game half-way, and the help pages, from the game's menu. */
public class SpeedStampedeMenuTest extends SpeedStampedeTestBase {

	@Test
	public void backMidGameAsksThenLeaves() {
		openGame();
		tapShown("play");
		confirmSection("intro", 30);
		// The screen is kept so the check after dismissing can compare the top screen by identity,
		// proving the same instance is still showing.
		ChooseDescriptorScreen screen = waitForGameScreen(ChooseDescriptorScreen.class, 30);
		confirmSection("s1-stamp", 20);
		device.back();
		ConfirmationOverlay exit = waitForScreen(ConfirmationOverlay.class, 10);
		assertTrue("asks before leaving", ((ViewController) exit).getViewById("title").isVisible());
		tapShown("dismiss");
		assertTrue("stays in the game", device.waitFor(() -> device.getTopScreen() == screen, 10));
		device.back();
		waitForScreen(ConfirmationOverlay.class, 10);
		tapShown("confirm");
		waitForScreen(MainMenu.class, 20);
		// playCount reads ss_play_count from the synced settings, so 0 means leaving through the
		// confirmation recorded no play.
		assertEquals("a game left is no play", 0, playCount());
	}

	@Test
	public void pagesThroughTheHelp() {
		openGame();
		tapShown("help");
		GameHelpOverlay help = waitForScreen(GameHelpOverlay.class, 10);
		// Pages 2 to 4 are each reached by swiping left. The close view inside each page's
		// container becoming visible is taken as the sign that the page is in view.
		for (int page = 2; page <= 4; page++) {
			View close = help.getViewById(String.valueOf(page)).getViewById("close");
			// A swipe while the last one still glides is taken as part of it: swipe again.
			for (int swipe = 0; swipe < 3 && !close.isVisible(); swipe++) {
				// A drag of -700 in x swipes leftward, with at most three tries per page and up to
				// 3 seconds of waiting after each.
				device.drag(device.findVisibleView("scrollView"), -700, 0);
				device.waitFor(close::isVisible, 3);
			}
			assertTrue("on page " + page, close.isVisible());
		}
		tapShown("close");
		waitForScreen(MainMenu.class, 10);
	}
}
