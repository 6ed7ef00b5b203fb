package stubs.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game server's system endpoint (0), which the client's Hummingbird and router
 * use: TimeoutConfig (0,3) is answered one-way on the same stream with the server's ping period,
 * idle and disconnect timeouts; Ping (0,1) is answered with Pong (0,2); StreamClose (0,0) tells
 * the other handlers a stream is gone. Statistics stands in for endpoint 129, where the client's
 * statistics Recorder sends each event one-way.
 */
public class SystemEndpoint implements GameServer.Handler {

	public static final int ENDPOINT = 0;
	public static final int STREAM_CLOSE = 0, PING = 1, PONG = 2, TIMEOUT_CONFIG = 3;
	public static final int STATISTICS_ENDPOINT = 129;

	@Override
	public void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		GameServer server = connection.server();
		switch (message.command) {
			case TIMEOUT_CONFIG:
				connection.push(ENDPOINT, TIMEOUT_CONFIG, message.streamId, new Wire.Writer()
						.putInt(server.pingMs).putInt(server.idleMs).putInt(server.disconnectMs));
				break;
			case PING:
				connection.push(ENDPOINT, PONG, message.streamId, new Wire.Writer());
				break;
			case PONG:
				break;
			case STREAM_CLOSE:
				server.streamClosed(connection, message.in.getInt());
				break;
			default:
				if (message.isRequest()) {
					connection.error(message, Wire.UNKNOWN_ADDRESS);
				}
		}
	}

	/** Endpoint 129: EventSubmission (129,0) one-way, string name, int type (0 count, 1 timer), int value. */
	public static class Statistics implements GameServer.Handler {
		@Override
		public void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
			State.Account account = connection.requireAccount(message);
			if (account == null || message.command != 0) {
				return;
			}
			Map<String, Object> event = new LinkedHashMap<>();
			event.put("name", message.in.getString());
			event.put("type", message.in.getInt());
			event.put("value", message.in.getInt());
			connection.state().events.add(new State.Report(account.id, event));
		}
	}
}
