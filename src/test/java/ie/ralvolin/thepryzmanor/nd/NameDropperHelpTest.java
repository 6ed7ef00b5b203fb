/*
 * Checks that the help button glows for a returning player in the Name Dropper menu, that Help
 * opens the rules on their first page, and that closing them clears the glow.
 */
package ie.ralvolin.thepryzmanor.nd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.help.GameHelpOverlay;
import ie.ralvolin.thepryzmanor.nd.gamescreen.MenuScreen;

public class NameDropperHelpTest extends NameDropperTestBase {

	@Test
	public void helpShowsTheRulesAndClearsTheGlow() {
		MenuScreen menu = openNameDropper();
		assertTrue("glow on the help button at first", menu.getViewById("glow-core").isVisible());
		tap("help");
		GameHelpOverlay help = waitForScreen(GameHelpOverlay.class, 10);
		assertTrue("first page with its close button", help.getViewById("1").getViewById("close").isVisible());
		tap("close");
		waitForScreen(MenuScreen.class, 10);
		// The menu held from before Help is checked again, so the glow must go out on that same
		// screen.
		assertFalse(menu.getViewById("glow-core").isVisible());
	}
}
