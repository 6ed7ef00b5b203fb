/*
 * Plays Slice of Life against the test server from a new player's hub. The tests cover opening
 * today's round, picking an option from its info page, dragging the pie split with powerups,
 * playing an older round, the first podium, the discussion chat, paging the help and going home.
 * Every test begins with openGame, which sets the account read later through account.id. The pie
 * helpers return slice percentages that are compared with what the server stored.
 */
package ie.ralvolin.thepryzmanor.sol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.core.utilities.UnitConverter;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.help.GameHelpOverlay;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.ecosystem.Ecosystem;
import ie.ralvolin.thepryzmanor.sol.gamescreen.DiscussionScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.GuessSplitScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.PastGamesScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.PickOptionScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.ResultsScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.FirstPodiumOverlay;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.OptionInfoOverlay;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.ResultSubmittedOverlay;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.ResultsReadyOverlay;
import stubs.server.SliceOfLifeEndpoint;

public class SliceOfLifeTest extends SolTestBase {

	@Test
	public void opensOnTodaysRound() {
		MenuScreen menu = openGame();
		// Today's round is open to play, so the active text shows and the countdown timer does
		// not.
		assertTrue(menu.getViewById("activeText").isVisible());
		assertFalse(menu.getViewById("timer").isVisible());
	}

	@Test
	public void picksTheOptionShownOnItsInfoPage() {
		openGame();
		tapShown("play");
		PickOptionScreen pick = waitForScreen(PickOptionScreen.class, 10);
		// The server's round supplies the title the info overlay must show for the second option.
		SliceOfLifeEndpoint.Round today = endpoint().today();
		tapShown("info");
		OptionInfoOverlay info = waitForScreen(OptionInfoOverlay.class, 10);
		// Next on the info overlay moves to the second option. Tapping its image and closing then
		// leaves that option picked, as the check marks below confirm.
		tapShown("next");
		assertEquals(today.options.get(1).title, ((Label) info.getViewById("title")).getText());
		tapShown("image");
		tapShown("close");
		View cards = pick.getViewById("option_container");
		// Each card in option_container has its own check mark; only the second card's may show.
		assertTrue("second prize picked", cards.getChildren().get(1).getViewById("check").isVisible());
		assertFalse(cards.getChildren().get(0).getViewById("check").isVisible());
	}

	@Test
	public void submitsTheDraggedSplitWithAPowerupAfterDoubleDipIsRefused() {
		// The account is created before openGame so both powerups are in its vault first; the same
		// key 2 is used when the counts are read back.
		account = newAccount();
		servers.state().addPowerups(account.id, 2, SliceOfLifeEndpoint.PRECISE_SLICE, 1);
		servers.state().addPowerups(account.id, 2, SliceOfLifeEndpoint.DOUBLE_DIP, 1);
		openGame(account);
		GuessSplitScreen guess = pickFirstOption("play");
		int[] split = dragHandle(guess, 0, 200);
		assertNotEquals(3333, split[1]);
		tapShown("powerupButton");
		device.idle(1); // the overlay slides in
		// The first use applies Precise Slice, and the long idle lets it finish before the powerup
		// icon is tapped again.
		tapShown("useButton");
		device.idle(3.5);
		tapShown("powerupIcon");
		device.idle(1);
		// rightButton moves the selection on to Double Dip, which the game refuses with the
		// two-options message.
		tapShown("rightButton");
		tapShown("useButton");
		assertEquals("This powerup can only be used in games with 2 options!",
				((Label) waitForScreen(ErrorOverlay.class, 5).getViewById("error-message")).getText());
		tapShown("ok");
		// The refusal must leave the earlier choice in place.
		assertTrue("Precise Slice still chosen", guess.getViewById("preciseSliceIcon").isVisible());
		submitGuess();
		waitForScreen(ResultSubmittedOverlay.class, 10);
		SliceOfLifeEndpoint.Entry entry = endpoint().today().entries.get(account.id);
		// The server must store exactly the split read off the pie. Only the powerup used is
		// spent: Precise Slice falls to 0, while Double Dip stays at 1.
		assertArrayEquals(split, entry.split);
		assertEquals(SliceOfLifeEndpoint.PRECISE_SLICE, entry.powerup);
		assertEquals(0, servers.state().powerupsOwned(account.id, 2, SliceOfLifeEndpoint.PRECISE_SLICE));
		assertEquals(1, servers.state().powerupsOwned(account.id, 2, SliceOfLifeEndpoint.DOUBLE_DIP));
	}

	@Test
	public void playsAnOlderRoundFromPastGames() {
		openGame();
		tapShown("discuss");
		waitForScreen(PastGamesScreen.class, 10);
		// Rows in the past-games list use the id playButton rather than play.
		GuessSplitScreen guess = pickFirstOption("playButton");
		dragHandle(guess, 200, 0);
		submitGuess();
		waitForScreen(ResultsReadyOverlay.class, 10);
		tapShown("results");
		waitForScreen(ResultsScreen.class, 10);
		java.util.List<SliceOfLifeEndpoint.Round> rounds = endpoint().rounds();
		// The round before the last in the server's list must hold the player's entry, since that
		// is the older round played here.
		SliceOfLifeEndpoint.Entry entry = rounds.get(rounds.size() - 2).entries.get(account.id);
		assertNotNull("yesterday's round played", entry);
		assertNotEquals(SliceOfLifeEndpoint.WON, entry.result);
	}

	@Test
	public void showsANewPlayersGuessOnTheFirstPodium() {
		openGame();
		// Run through onGameLoop so the setting changes on the game's loop. With the new-player
		// flow on, the first podium is shown after the results.
		device.onGameLoop(() -> ((VersionedSettings) device.getSuite().getService("player_settings")).setShowNewPlayerFlow(true));
		int[] split = dragHandle(pickFirstOption("play"), 200, 0);
		submitGuess();
		tapShown("results");
		ResultsScreen results = waitForScreen(ResultsScreen.class, 10);
		tapShown("check-results-button");
		assertTrue("revealed", device.waitFor(() -> results.getViewById("next").isVisible(), 6));
		tapShown("next");
		View rows = waitForScreen(FirstPodiumOverlay.class, 10).getViewById("option_container");
		// The first podium shows the player's first slice as a percentage with two decimals.
		assertEquals(UnitConverter.getPercentageString(split[0], 2), ((Label) rows.getViewById("percentage")).getText());
	}

	@Test
	public void discussesTodaysRoundByChat() {
		openGame();
		dragHandle(pickFirstOption("play"), 0, 100);
		submitGuess();
		tapShown("discussion");
		waitForScreen(DiscussionScreen.class, 10);
		tapShown("input");
		device.idle(1); // the keyboard slides in
		device.type("Cinema for me");
		tapShown("enter");
		// Polled, because the line shows only after the send completes.
		assertTrue(device.waitFor(() -> device.findVisibleView("message") != null, 5));
		assertEquals("Cinema for me", ((Label) device.findVisibleView("message")).getText());
		// Today's chat on the server must hold exactly this one line.
		assertEquals(java.util.List.of("Cinema for me"), endpoint().today().chat.texts());
	}

	@Test
	public void pagesThroughTheHelp() {
		openGame();
		tapShown("help");
		waitForScreen(GameHelpOverlay.class, 10);
		// Two leftward drags of 700 units page from the first help page to the third, each
		// followed by time for the page to settle.
		device.drag(device.findVisibleView("scrollView"), -700, 0);
		device.idle(1.5);
		device.drag(device.findVisibleView("scrollView"), -700, 0);
		device.idle(1.5);
		assertTrue("on the last page", device.findView("3").getViewById("close").isVisible());
		tapShown("close");
		waitForScreen(MenuScreen.class, 10);
	}

	@Test
	public void goesBackToTheHub() {
		openGame();
		tapShown("home");
		// Checked by the suite's current game type, because leaving swaps the whole game for the
		// hub rather than pushing a screen.
		assertTrue(device.waitFor(() -> device.getSuite().getCurrentGame() instanceof Ecosystem, 10));
	}
}
