/*
 * Answers day 9's question right as a new player, moves the server to day 10, and checks that the
 * Salon menu now offers today's winner with that player's name. It also turns on the winner
 * screen's lamp. The menu is always opened through openSalon, which waits until questionDay takes
 * taps.
 */
package ie.ralvolin.thepryzmanor.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.salon.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.salon.gamescreen.overlays.WinnerScreen;
import stubs.server.SalonEndpoint;
import stubs.server.State;

/** Yesterday's first right answer is today's winner. */
public class SalonWinnerTest extends AppTestBase {

	@Test
	public void seesTodaysWinner() {
		State.Account account = newAccount();
		SalonEndpoint salon = (SalonEndpoint) servers.game().handler(SalonEndpoint.ENDPOINT);
		// Set before launch, so the first menu loads day 9's question.
		salon.setDay(9);
		launchLoggedIn(account);
		MenuScreen menu = openSalon();
		// On day 9 the server has no earlier right answer, so the winner button must not take
		// taps.
		assertFalse("no winner yet", menu.getViewById("todayWinner").isInteractive());
		tap("questionDay");
		tap("answerInput");
		device.idle(0.6);
		device.type("vault");
		tap("enter");
		// findView returns null until the reward's Next exists, hence the null check inside the
		// poll.
		assertTrue(device.waitFor(() -> device.findView("next") != null && device.findView("next").isVisible(), 10));

		// The day moves on while the reward still shows, so the answer just given counts as
		// yesterday's once the menu reloads.
		salon.setDay(10);
		tap("next");
		tap("home");
		waitForScreen(ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen.class, 10);
		menu = openSalon();
		// A final copy is needed because menu is reassigned and the lambda below cannot read it.
		MenuScreen today = menu;
		assertTrue(device.waitFor(() -> today.getViewById("todayWinner").isInteractive(), 10));
		tap("todayWinner");
		WinnerScreen winner = waitForScreen(WinnerScreen.class, 10);
		assertEquals(account.username, ((Label) winner.getViewById("winnerName")).getText());
		tap("lightSwitch");
		// The lamp image must show right after the switch is tapped, without waiting.
		assertTrue(winner.getViewById("lampOn").isVisible());
		device.back();
		waitForScreen(MenuScreen.class, 10);
	}

	private MenuScreen openSalon() {
		tap("salon");
		MenuScreen menu = waitForScreen(MenuScreen.class, 20);
		assertTrue(device.waitFor(() -> menu.getViewById("questionDay").isInteractive(), 10));
		return menu;
	}
}
