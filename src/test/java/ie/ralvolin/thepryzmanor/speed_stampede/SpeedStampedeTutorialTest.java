package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChooseDecoysScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChooseDescriptorScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.GameplayScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.MainMenu;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultsOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultsRevealOverlay;
import stubs.server.State;

/** A new player's first two plays: the offline tutorial stages (tutorial_s1 / tutorial_s2) to their results. */
public class SpeedStampedeTutorialTest extends SpeedStampedeTestBase {

	@Test
	public void firstPlayRunsStageOneToItsResults() {
		openGame();
		playStageOneToWords();
		pickFirstWord();
		confirmSection("waiting", 20);
		GameplayScreen gameplay = waitForGameScreen(GameplayScreen.class, 60);
		confirmSection("s3-intro", 60);
		// The bots' stamps are 1, 2 and 3, in the order of their slots.
		matchOpponents(gameplay, 1, 2, 3);
		ResultsOverlay results = seeResults();
		assertEquals("a play counted", 1, playCount());
		assertTrue("the bonus for every match in time", ((Label) results.getViewById("bonusBloons")).getText().contains("500"));
		tapShown("nextButton");
		waitForScreen(MainMenu.class, 20);
	}

	@Test
	public void secondPlayRunsStageTwoWithDecoysToItsResults() {
		State.Account player = newAccount();
		servers.state().putSetting(player.id, "ss_play_count", "1");
		openGame(player);
		tapShown("play");
		waitForGameScreen(ChooseDescriptorScreen.class, 30);
		pickFirstWord();
		ChooseDecoysScreen decoys = waitForGameScreen(ChooseDecoysScreen.class, 40);
		confirmSection("s2-intro1", 20);
		confirmSection("s2-intro2", 20);
		for (int i = 1; i <= 3; i++) {
			View container = decoys.getViewById("decoyContainer" + i);
			dragOnto(decoys.getViewById("dragStamp"), container);
			assertTrue("decoy " + i + " given", device.waitFor(() -> container.getViewById("stamp").isVisible(), 10));
		}
		tapShown("nextButton");
		GameplayScreen gameplay = waitForGameScreen(GameplayScreen.class, 60);
		// A bot falls for the player's first decoy 6 s in.
		confirmSection("s3-decoy", 60);
		// The bots' stamps are 11, 12 and 13, in the order of their slots.
		matchOpponents(gameplay, 11, 12, 13);
		ResultsOverlay results = seeResults();
		assertEquals("a second play counted", 2, playCount());
		assertTrue("the decoy the bot fell for paid", !"0".equals(((Label) results.getViewById("decoyBloons")).getText()));
		tapShown("nextButton");
		waitForScreen(MainMenu.class, 20);
	}

	/** The last finds come in; the stamps reveal, then Next shows the results with Next enabled. */
	private ResultsOverlay seeResults() {
		waitForScreen(ResultsRevealOverlay.class, 90);
		tapShown("nextButton");
		ResultsOverlay results = waitForScreen(ResultsOverlay.class, 20);
		assertTrue("Next on the results", device.waitFor(() -> results.getViewById("nextButton").isInteractive(), 20));
		return results;
	}
}
