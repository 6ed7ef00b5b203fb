package ie.ralvolin.thepryzmanor.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.salon.gamescreen.BaseQuestionScreen;
import ie.ralvolin.thepryzmanor.salon.gamescreen.MenuScreen;
import stubs.server.SalonEndpoint;
import stubs.server.State;

/** Today's question in each type, answered from the hub as a player would. */
public class SalonQuestionTest extends AppTestBase {

	/** Day N asks the question of type N + 1: taps by view id, "type:" text to key in. */
	private static final String[][] ANSWERS = {
		{"answerInput", "type:vault", "enter"},
		{"answerInput", "type:8", "enter"},
		{"0", "1", "submit"},
		{"0", "2", "submit"},
		{"1", "submit"},
		{"2", "submit"},
		{"0", "submit"},
		{"answerInput", "type:yellow", "enter", "submit"},
		{"answerInput", "type:4", "enter", "submit"},
	};

	@Test
	public void answersTodaysQuestionInEachType() {
		State.Account account = newAccount();
		SalonEndpoint salon = (SalonEndpoint) servers.game().handler(SalonEndpoint.ENDPOINT);
		launchLoggedIn(account);
		for (int day = 0; day < ANSWERS.length; day++) {
			salon.setDay(day);
			BaseQuestionScreen screen = openQuestion();
			if (day == 0) {
				// An empty answer: Done sends nothing.
				steps("answerInput", "enter");
			} else if (day == 1) {
				// Out of the range 1 - 20: Submit stays shut and Done sends nothing.
				steps("answerInput", "type:25");
				assertFalse(screen.getViewById("submit").isInteractive());
				steps("enter", "answerInput", "backspace", "backspace", "enter");
			}
			assertFalse(screen.getViewById("rewardOverlay").isVisible());
			assertEquals(null, salon.answer(day, account.id));
			steps(ANSWERS[day]);
			assertTrue("reward on day " + day, device.waitFor(() -> screen.getViewById("rewardOverlay").isVisible(), 10));
			assertEquals("right on day " + day, Boolean.TRUE, salon.answer(day, account.id));
			tap("next");
			waitForScreen(MenuScreen.class, 10);
			tap("home");
			waitForScreen(ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen.class, 10);
		}
		Settings won = (Settings) device.getSuite().getService("player_settings");
		assertEquals(360, TPMPlayer.getWonBloons(won));

		// Back the same day: no question is left for today, and nothing more is credited.
		openMenu();
		tap("questionDay");
		waitForScreen(ErrorOverlay.class, 10);
		tap("ok");
		waitForScreen(MenuScreen.class, 10);
		assertEquals(360, TPMPlayer.getWonBloons(won));

		// A question left open past midnight: the server refuses the answer, and the screen closes.
		tap("home");
		waitForScreen(ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen.class, 10);
		salon.setDay(9);
		openQuestion();
		salon.setDay(10);
		steps(ANSWERS[0]);
		ErrorOverlay refused = waitForScreen(ErrorOverlay.class, 10);
		assertEquals("Submission Failed", ((Label) refused.getViewById("error-title")).getText());
		tap("ok");
		waitForScreen(MenuScreen.class, 10);
		assertEquals(null, salon.answer(10, account.id));
		assertEquals(360, TPMPlayer.getWonBloons(won));
	}

	private void openMenu() {
		tap("salon");
		MenuScreen menu = waitForScreen(MenuScreen.class, 20);
		assertTrue(device.waitFor(() -> menu.getViewById("questionDay").isInteractive(), 10));
	}

	private BaseQuestionScreen openQuestion() {
		openMenu();
		tap("questionDay");
		return waitForScreen(BaseQuestionScreen.class, 10);
	}

	private void steps(String... steps) {
		for (String step : steps) {
			if (step.startsWith("type:")) {
				device.type(step.substring(5));
				device.idle(0.3);
			} else {
				tap(step);
				if (step.equals("answerInput")) {
					device.idle(0.6); // the keyboard slides in
				}
			}
		}
	}
}
