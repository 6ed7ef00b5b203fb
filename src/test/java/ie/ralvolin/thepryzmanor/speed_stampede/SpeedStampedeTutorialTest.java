package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.GameplayScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.MainMenu;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultsOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultsRevealOverlay;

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

	/** The last finds come in; the stamps reveal, then Next shows the results with Next enabled. */
	private ResultsOverlay seeResults() {
		waitForScreen(ResultsRevealOverlay.class, 90);
		tapShown("nextButton");
		ResultsOverlay results = waitForScreen(ResultsOverlay.class, 20);
		assertTrue("Next on the results", device.waitFor(() -> results.getViewById("nextButton").isInteractive(), 20));
		return results;
	}
}
