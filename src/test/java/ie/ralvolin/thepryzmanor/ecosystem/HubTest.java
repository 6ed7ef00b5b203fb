package ie.ralvolin.thepryzmanor.ecosystem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.thepryzmanor.AppTestBase;
import stubs.server.State;

public class HubTest extends AppTestBase {

	@Test
	public void storedLoginReachesTheLitHub() {
		State.Account account = newAccount();
		launchLoggedIn(account);
		assertEquals(account.username, Sloth.getInstance().getAuthenticationManager().getCurrentPlayer().getUsername());
	}
}
