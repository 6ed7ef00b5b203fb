/*
 * Drives client networking against the test game server, from the app running on the device. Calls
 * that touch Sloth or its streams go to the game loop through onGameThread. Their outcomes land in
 * atomic references or lists, which the test thread polls with device.waitFor. One test covers
 * login failure and success, one checks that replies are matched to their requests and that an
 * unanswered request times out, and one follows a chat message round a room.
 */
package ie.ralvolin.game.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import ie.ralvolin.game.networking.authentication.AuthenticationManager;
import ie.ralvolin.game.networking.authentication.message.AuthenticationFailure;
import ie.ralvolin.game.networking.authentication.model.Player;
import ie.ralvolin.game.networking.chat.ChatContext;
import ie.ralvolin.game.networking.chat.message.ChatMessage;
import ie.ralvolin.game.networking.chat.message.ChatParticipant;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.routing.Address;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;
import ie.ralvolin.thepryzmanor.core.message.AvatarListResponse;
import ie.ralvolin.thepryzmanor.core.message.EndpointStatusResponse;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.SignupOverlay;
import stubs.server.Chat;
import stubs.server.GameServer;
import stubs.server.State;

/**
 * Sloth, AuthenticationManager, message streams and ChatContext against the game server
 * stand-in, with the app on the device as the host of their executors.
 */
public class NetworkingTest extends AppTestBase {

	/**
	 * Set by the listener from start on the game loop and read by the test thread.
	 */
	private final AtomicReference<AuthenticationFailure.Reason> failure = new AtomicReference<>();

	private AuthenticationManager auth() {
		return Sloth.getInstance().getAuthenticationManager();
	}

	/** Runs this on the game loop, where the app's screens make their network calls, and waits until it has run. */
	private void onGameThread(Runnable work) {
		// Fails the test if onGameLoop reports that the work did not run.
		assertTrue("ran on the game loop", device.onGameLoop(work));
	}

	/** The app up with no stored login (its sign-up form showing), and a listener on the manager. */
	private void start() {
		launch();
		waitForScreen(SignupOverlay.class, 20);
		// Waiting for the sign-up overlay first means the app is up before the listener is
		// registered.
		onGameThread(() -> auth().registerListener(new AuthenticationManager.Listener() {
			public void onAuthenticationFailure(AuthenticationFailure.Reason reason) {
				failure.set(reason);
			}

			public void onAuthenticationSuccess(Player player) {
			}

			public void onDeauthenticate() {
			}

			public void onReauthenticationFailure(AuthenticationFailure.Reason reason) {
			}
		}));
	}

	private void logIn(State.Account account) {
		onGameThread(() -> {
			auth().setCredentials(account.username, account.password);
			auth().authenticate();
		});
		// Polls isAuthenticated from the test thread for up to 20.
		assertTrue("logged in", device.waitFor(auth()::isAuthenticated, 20));
	}

	/**
	 * Overrides both callbacks, so the outcome lands in the reference instead of going to the
	 * stream's receivers; the no-argument ResponseHandler runs it on the game loop.
	 */
	private static ResponseHandler into(AtomicReference<Object> outcome) {
		return new ResponseHandler() {
			public void onSuccess(MessageStream stream, Request request, Response response) {
				outcome.set(response);
			}

			public void onFailure(MessageStream stream, Request request, RequestError error) {
				outcome.set(error);
			}
		};
	}

	@Test
	public void authenticationManagerLogsInAndAWrongPasswordFailsWithItsReason() {
		State.Account account = newAccount();
		start();
		onGameThread(() -> {
			// A wrong password comes first. The listener must get BAD_PASSWORD and the manager
			// must stay logged out, and afterwards the right password still logs in.
			auth().setCredentials(account.username, "not-" + account.password);
			auth().authenticate();
		});
		assertTrue("answered", device.waitFor(() -> failure.get() != null, 20));
		assertEquals(AuthenticationFailure.Reason.BAD_PASSWORD, failure.get());
		assertFalse(auth().isAuthenticated());

		logIn(account);
		assertEquals(account.username, auth().getCurrentPlayer().getUsername());
		assertEquals(account.id, auth().getCurrentPlayer().getID());
	}

	@Test
	public void aRequestGetsItsOwnReplyBySequenceNumberAndAnUnansweredOneTimesOut() throws Exception {
		start();
		logIn(newAccount());
		MessageStream stream = Sloth.getInstance().newStream(GameEndpoint.PLAYER);
		// The stand-in answers this stream's first status request only after the request that follows it.
		GameServer.Handler player = servers.game().handler(GameEndpoint.PLAYER.getID());
		List<GameServer.Incoming> held = new ArrayList<>();
		AtomicReference<Object> reordered = new AtomicReference<>();
		// Swaps in a handler that holds back this stream's first command-0 message. It passes the
		// next message to the original handler and then replays the held one, so the two replies
		// come back in reverse order. reordered records that the replay happened, and clearing
		// held lets later messages straight through.
		servers.game().handle(GameEndpoint.PLAYER.getID(), (connection, message) -> {
			if (message.streamId == stream.getStreamID() && message.command == 0 && held.isEmpty()) {
				held.add(message);
				return;
			}
			player.handle(connection, message);
			for (GameServer.Incoming first : held) {
				player.handle(connection, first);
				reordered.set(first);
			}
			held.clear();
		});
		// A stand-in endpoint that never answers.
		servers.game().handle(120, (connection, message) -> { });
		try {
			AtomicReference<Object> status = new AtomicReference<>(), avatars = new AtomicReference<>(), silent = new AtomicReference<>();
			List<MessageStream> quiet = new ArrayList<>();
			onGameThread(() -> {
				stream.request(PlayerMessageMap.ENDPOINT_STATUS_REQUEST.getRequest(), into(status));
				stream.request(PlayerMessageMap.AVATAR_LIST_REQUEST.getRequest(), into(avatars));
				// A stream to endpoint 120, whose test handler drops every message, with a short
				// timeout on its one request.
				quiet.add(Sloth.getInstance().newStream(() -> (short) 120));
				quiet.get(0).request(new Request(new Address(120, 0)).setTimeout(1500), into(silent));
			});

			// Each handler gets the response type of its own request, although the server answered
			// them in reverse order.
			assertTrue(device.waitFor(() -> status.get() != null && avatars.get() != null, 10));
			assertTrue("answered out of order", reordered.get() != null);
			assertTrue(status.get() instanceof EndpointStatusResponse);
			assertTrue(avatars.get() instanceof AvatarListResponse);
			// Still unanswered once both replies are in; the next wait then allows up to 5 for the
			// TIMEOUT error.
			assertNull("no answer yet", silent.get());
			assertTrue(device.waitFor(() -> silent.get() != null, 5));
			assertEquals(RequestError.Reason.TIMEOUT, ((RequestError) silent.get()).getReason());
			onGameThread(() -> {
				stream.close();
				quiet.get(0).close();
			});
		} finally {
			// Restores the original PLAYER handler whether the test passes or fails.
			servers.game().handle(GameEndpoint.PLAYER.getID(), player);
		}
	}

	@Test
	public void aChatMessageComesBackToItsParticipants() {
		State.Account account = newAccount();
		start();
		logIn(account);
		Chat.Context room = servers.game().chat().open("Welcome to the test room");
		List<ChatMessage> heard = new ArrayList<>();
		List<ChatContext> joined = new ArrayList<>();
		// The ChatContext is made on the game loop and passed out through joined, since a lambda
		// can only fill an effectively final holder.
		onGameThread(() -> joined.add(new ChatContext(new ChatContext.Listener() {
			public void onContextJoined(ChatContext context, List<ChatParticipant> participants, List<ChatMessage> messages) {
			}

			public void onContextClosed(ChatContext context) {
			}

			public void onMessageReceived(ChatContext context, ChatMessage message) {
				heard.add(message);
			}

			public void onParticipantJoined(ChatContext context, ChatParticipant participant) {
			}

			public void onParticipantLeft(ChatContext context, ChatParticipant participant) {
			}
		}, room.id())));
		ChatContext chat = joined.get(0);
		assertTrue("joined", device.waitFor(() -> chat.getState() == ChatContext.State.ACTIVE, 10));
		// The test server records exactly this account as having joined.
		assertEquals(List.of(account.id), room.joined());

		onGameThread(() -> chat.send("  hello room "));
		assertTrue("echoed", device.waitFor(() -> !heard.isEmpty(), 10));
		// The text sent with outer spaces comes back, and is stored in the room, as "hello room".
		assertEquals("hello room", heard.get(0).getText());
		assertEquals(account.id, heard.get(0).getSenderID());
		assertEquals(account.username, heard.get(0).getSender().getPlayer().getUsername());
		assertEquals(List.of("hello room"), room.texts());
		// Leaves the room on the game loop to end the test.
		onGameThread(chat::leave);
	}
}
