/*
 * Plays a bot game to its results, then follows Next through the chat to the leaderboard. It
 * checks that the top entry pairs the player with the bot.
 */
package ie.ralvolin.thepryzmanor.nd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.nd.gamescreen.ChatScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.LeaderboardScreen;
import stubs.server.NameDropperEndpoint;

public class NameDropperLeaderboardTest extends NameDropperTestBase {

	@Test
	public void leaderboardKeepsTheMatch() {
		playToResults();
		tap("next");
		waitForScreen(ChatScreen.class, 10);
		tap("next");
		LeaderboardScreen board = waitForScreen(LeaderboardScreen.class, 10);
		// entry1 is the top row, and name1 and name2 are its two names: here the player first,
		// then the bot's fixed name.
		View top = board.getViewById("entry1");
		assertEquals(player.username, ((Label) top.getViewById("name1")).getText());
		assertEquals(NameDropperEndpoint.BOT_NAME, ((Label) top.getViewById("name2")).getText());
	}
}
