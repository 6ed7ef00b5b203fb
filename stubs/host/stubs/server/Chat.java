package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game server's chat endpoint (128), which the client's ChatContext uses. A game
 * handler opens a context (open(welcome)) and gives its id to the players in a game message; the
 * client opens a chat stream with that id and sends CONTEXT_JOIN_REQUEST (128,0), answered with
 * ContextJoined (128,1): welcome string, list of {int id, int sender id, date, string text}, list
 * of {player object, int status 0 joined / 1 left}. ChatMessage (128,3, string text) is relayed
 * one-way to every joined participant, the sender too, as {int id, int sender id, date, string
 * text}; others hear ChatParticipant (128,4: player, int status) when someone joins and
 * ParticipantLeft (128,5: int player id) on LeaveRequest (128,2), a closed stream or a lost
 * connection; close() sends ContextClosed (128,6) to all.
 */
public class Chat implements GameServer.Handler {

	public static final int ENDPOINT = 128;
	public static final int JOIN = 0, JOINED = 1, LEAVE = 2, MESSAGE = 3, PARTICIPANT = 4, PARTICIPANT_LEFT = 5, CLOSED = 6;
	public static final int STATUS_JOINED = 0, STATUS_LEFT = 1;

	/** Server-given stream ids start high so they never meet the client's own (0, 1, 2, ...). */
	private final AtomicInteger nextId = new AtomicInteger(1_000_000);
	private final Map<Integer, Context> contexts = new ConcurrentHashMap<>();
	private final GameServer server;

	Chat(GameServer server) {
		this.server = server;
	}

	/** Opens a context; its id() is the stream id the players join on. */
	public Context open(String welcome) {
		Context context = new Context(nextId.getAndIncrement(), welcome);
		contexts.put(context.id, context);
		return context;
	}

	public Context context(int id) {
		return contexts.get(id);
	}

	@Override
	public void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		State.Account account = connection.requireAccount(message);
		Context context = contexts.get(message.streamId);
		if (account == null) {
			return;
		}
		if (context == null) {
			if (message.isRequest()) {
				connection.error(message, Wire.UNKNOWN_ADDRESS);
			}
			return;
		}
		switch (message.command) {
			case JOIN:
				context.join(connection, account, message);
				break;
			case MESSAGE:
				context.say(account, message.in.getString());
				break;
			case LEAVE:
				context.leave(account.id);
				break;
			default:
				if (message.isRequest()) {
					connection.error(message, Wire.UNKNOWN_ADDRESS);
				}
		}
	}

	@Override
	public void left(GameServer.Connection connection, State.Account account) {
		for (Context context : contexts.values()) {
			context.leave(account.id, connection);
		}
	}

	@Override
	public void streamClosed(GameServer.Connection connection, int streamId) {
		Context context = contexts.get(streamId);
		if (context != null && connection.account() != null) {
			context.leave(connection.account().id, connection);
		}
	}

	/** One chat room: its history and everyone who ever joined (left ones stay, as senders of old lines). */
	public final class Context {
		private final int id;
		private final String welcome;
		private final List<Line> history = new ArrayList<>();
		private final Map<Integer, Member> members = new LinkedHashMap<>();
		private int nextLine = 1;

		private Context(int id, String welcome) {
			this.id = id;
			this.welcome = welcome;
		}

		public int id() {
			return id;
		}

		/** Texts said so far, oldest first. */
		public synchronized List<String> texts() {
			List<String> texts = new ArrayList<>();
			for (Line line : history) {
				texts.add(line.text);
			}
			return texts;
		}

		/** Ids of the players joined now. */
		public synchronized List<Integer> joined() {
			List<Integer> ids = new ArrayList<>();
			for (Member member : members.values()) {
				if (member.connection != null) {
					ids.add(member.account.id);
				}
			}
			return ids;
		}

		synchronized void join(GameServer.Connection connection, State.Account account, GameServer.Incoming request) throws IOException {
			Member member = members.get(account.id);
			boolean isNew = member == null || member.connection == null;
			if (member == null) {
				member = new Member(account);
				members.put(account.id, member);
			}
			member.connection = connection;

			State state = server.state();
			Wire.Writer out = new Wire.Writer().putString(welcome).list(history.size());
			for (Line line : history) {
				out.object().putInt(line.id).putInt(line.senderId).putDate(line.sentMillis).putString(line.text);
			}
			out.list(members.size());
			for (Member m : members.values()) {
				out.object().player(m.account, state).putInt(m.connection != null || m.seated ? STATUS_JOINED : STATUS_LEFT);
			}
			connection.reply(request, JOINED, out);

			if (isNew) {
				Wire.Writer joined = new Wire.Writer().player(account, state).putInt(STATUS_JOINED);
				for (Member other : members.values()) {
					if (other != member) {
						push(other, PARTICIPANT, joined);
					}
				}
			}
		}

		/** Seats a player who has no client (a game's bot): listed as joined, may say(), hears nothing. */
		public synchronized void seat(State.Account account) {
			members.computeIfAbsent(account.id, id -> new Member(account)).seated = true;
		}

		/** Says a line as this player (who must be joined); blank text is dropped. */
		public synchronized void say(State.Account sender, String text) {
			Member member = members.get(sender.id);
			if (member == null || (member.connection == null && !member.seated) || text == null || text.trim().isEmpty()) {
				return;
			}
			Line line = new Line(nextLine++, sender.id, System.currentTimeMillis(), text.trim());
			history.add(line);
			Wire.Writer out = new Wire.Writer().putInt(line.id).putInt(line.senderId).putDate(line.sentMillis).putString(line.text);
			for (Member m : members.values()) {
				push(m, MESSAGE, out);
			}
		}

		public synchronized void leave(int playerId) {
			leave(playerId, null);
		}

		/** Leaves only if the player is joined through that connection (any connection when null). */
		synchronized void leave(int playerId, GameServer.Connection through) {
			Member member = members.get(playerId);
			if (member == null || member.connection == null || (through != null && member.connection != through)) {
				return;
			}
			member.connection = null;
			Wire.Writer out = new Wire.Writer().putInt(playerId);
			for (Member m : members.values()) {
				push(m, PARTICIPANT_LEFT, out);
			}
		}

		/** Ends the context: ContextClosed to everyone joined, and the id is forgotten. */
		public synchronized void close() {
			contexts.remove(id);
			for (Member m : members.values()) {
				push(m, CLOSED, new Wire.Writer());
				m.connection = null;
			}
		}

		private void push(Member member, int command, Wire.Writer out) {
			if (member.connection == null) {
				return;
			}
			try {
				member.connection.push(ENDPOINT, command, id, out);
			} catch (IOException e) {
				server.log("chat push to " + member.account.username + " failed: " + e);
			}
		}
	}

	private static final class Member {
		final State.Account account;
		GameServer.Connection connection;
		/** Joined with no connection (seat()). */
		boolean seated;

		Member(State.Account account) {
			this.account = account;
		}
	}

	private static final class Line {
		final int id, senderId;
		final long sentMillis;
		final String text;

		Line(int id, int senderId, long sentMillis, String text) {
			this.id = id;
			this.senderId = senderId;
			this.sentMillis = sentMillis;
			this.text = text;
		}
	}
}
