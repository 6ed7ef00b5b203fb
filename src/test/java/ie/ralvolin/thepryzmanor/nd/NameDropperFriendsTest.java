/*
 * A raw socket logs the friend in on the server's TCP port so the friend counts as online. The
 * player then picks the friend from the friend list and must land as guesser with the friend as
 * giver. try-with-resources keeps the socket open for the whole test.
 */
package ie.ralvolin.thepryzmanor.nd;

import static org.junit.Assert.assertEquals;

import java.net.Socket;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.thepryzmanor.nd.gamescreen.GuesserScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.FriendMatchingOverlay;
import stubs.server.State;
import stubs.server.Wire;

public class NameDropperFriendsTest extends NameDropperTestBase {

	@Test
	public void pickAPlayerWhoIsOnline() throws Exception {
		State.Account friend = newAccount();
		try (Socket online = new Socket(servers.host(), servers.tcpPort())) {
			// The request carries the friend's username and the SHA-512 hex of the password.
			online.getOutputStream().write(Wire.frame(1, 0, Wire.REQUEST, 0, 0,
					new Wire.Writer().putString(friend.username).putString(State.sha512Hex(friend.password)).toBytes()));
			openNameDropper();
			tap("play");
			tap("play-friends");
			waitForScreen(FriendMatchingOverlay.class, 10);
			tap("friend");
			GuesserScreen guesser = waitForGameScreen(GuesserScreen.class, 20);
			assertEquals(friend.username, ((Label) guesser.getViewById("giver-name")).getText());
		}
	}
}
