/*
 * Plays a short online Speed Stampede game that a bot wins, then steps through the end, reveal and
 * results overlays into the chat and sends a line after the bot's. It then checks that the
 * leaderboard's first entry is the player with the most total points in the game state, and that
 * Play there starts matching again.
 */
package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChatScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.LeaderboardScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.GameEndOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.MatchingOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultsOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultsRevealOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;

public class SpeedStampedeChatTest extends SpeedStampedeOnlineTestBase {

	@Test
	public void afterABotWinsChatWithTheBotsThenTheLeaderboard() {
		openSpeedStampede();
		// A short game and fast bots make a bot the winner; both values are set on the endpoint
		// before playToBoard deals the board.
		ss().gameSeconds = 15;
		ss().botSeconds = 2;
		playToBoard();
		GameEndOverlay end = waitForScreen(GameEndOverlay.class, 40);
		assertTrue("a bot found every stamp first", end.getViewById("otherPlayerWon").isVisible());
		assertEquals("Bramble", ((Label) end.getViewById("winnerName")).getText());
		waitForScreen(ResultsRevealOverlay.class, 20);
		tapShown("nextButton");
		waitForScreen(ResultsOverlay.class, 20);
		tapShown("nextButton");

		ChatScreen chat = waitForScreen(ChatScreen.class, 20);
		View messages = chat.getViewById("messages");
		// The bot's line arrives by itself. Exactly one row must show before the player types, so
		// the player's line becomes the second.
		assertTrue("a bot's line", device.waitFor(() -> messages.getChildren().size() == 1, 10));
		tapShown("inputBox");
		typeOnKeyboard("nice stamps");
		tapShown("enter");
		assertTrue("the player's line", device.waitFor(() -> messages.getChildren().size() == 2, 10));
		assertEquals("nice stamps", ((Label) messages.getChildren().get(1).getViewById("message")).getText());

		SpeedStampedePlayer top = null;
		// Keeps the highest total; only a strictly greater total replaces the current pick, so
		// ties go to the first player seen, e.g. totals 3, 5, 5 keep the first 5.
		for (SpeedStampedePlayer p : gameplay.getStateMachine().getAllPlayers()) {
			top = top == null || p.getResults().getTotalPoints() > top.getResults().getTotalPoints() ? p : top;
		}
		// Next takes taps only once the leaderboard is in, and the chat must still be on top so
		// the tap lands on it.
		assertTrue("Next once the leaderboard is in", device.waitFor(() -> chat.getViewById("next").isInteractive() && device.getTopScreen() == chat, 10));
		tapShown("next");
		LeaderboardScreen board = waitForScreen(LeaderboardScreen.class, 10);
		View first = board.getViewById("entry1");
		assertEquals("the game's top player", top.getUsername(), ((Label) first.getViewById("name")).getText());
		// The bloon column shows the top player's total points as plain digits.
		assertEquals(String.valueOf(top.getResults().getTotalPoints()), ((Label) first.getViewById("bloon")).getText());
		tapShown("play");
		waitForScreen(MatchingOverlay.class, 10);
	}
}
