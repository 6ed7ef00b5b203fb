package stubs.server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game server the client's Sloth connects to over TCP: it accepts connections on
 * the given address, reads the client's frames (int length, then one or more messages, each an
 * 18-byte header and its payload), and hands each message to the Handler registered for its
 * endpoint. It writes one message per frame, as the client's BinaryParcel.compose decodes only
 * that reliably. Built in: system (0), authentication (1), player (6), chat (128), statistics
 * (129); games add theirs with handle(endpoint, handler).
 */
public class GameServer {

	/** The code for one endpoint. Runs on the connection's own thread. */
	public interface Handler {
		void handle(Connection connection, Incoming message) throws IOException;

		/** The player of this connection logged out, re-logged as someone else, or went away. */
		default void left(Connection connection, State.Account account) {}

		/** The client closed one of its streams (system StreamClose). */
		default void streamClosed(Connection connection, int streamId) {}
	}

	/** One message from the client: header fields and a reader over its payload. */
	public static final class Incoming {
		public final int endpoint, command, type, streamId, sequence;
		public final Wire.Reader in;

		Incoming(int endpoint, int command, int type, int streamId, int sequence, Wire.Reader in) {
			this.endpoint = endpoint;
			this.command = command;
			this.type = type;
			this.streamId = streamId;
			this.sequence = sequence;
			this.in = in;
		}

		public boolean isRequest() {
			return type == Wire.REQUEST;
		}

		@Override
		public String toString() {
			return "(" + endpoint + "," + command + ") type " + type + " S" + streamId + " #" + sequence;
		}
	}

	/** Address of error replies: a command no client model is registered at, on any endpoint. */
	public static final int ERROR_COMMAND = 0x7fff;

	private final State state;
	private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
	private final List<Connection> connections = new CopyOnWriteArrayList<>();
	private final Chat chat;
	private final boolean verbose;
	private ServerSocket serverSocket;
	/** TimeoutConfig answered to every client, in ms (0 = that check off). */
	volatile int pingMs, idleMs, disconnectMs;

	public GameServer(State state, boolean verbose) {
		this.state = state;
		this.verbose = verbose;
		this.chat = new Chat(this);
		handle(SystemEndpoint.ENDPOINT, new SystemEndpoint());
		handle(AuthEndpoint.ENDPOINT, new AuthEndpoint());
		handle(PlayerEndpoint.ENDPOINT, new PlayerEndpoint());
		handle(Chat.ENDPOINT, chat);
		handle(SystemEndpoint.STATISTICS_ENDPOINT, new SystemEndpoint.Statistics());
	}

	/** Registers (or replaces) the handler of an endpoint. */
	public void handle(int endpoint, Handler handler) {
		handlers.put(endpoint, handler);
	}

	public Handler handler(int endpoint) {
		return handlers.get(endpoint);
	}

	public State state() {
		return state;
	}

	/** Chat contexts; games open one and hand its id (the chat stream id) to their players. */
	public Chat chat() {
		return chat;
	}

	/** Timings answered to the client's TimeoutConfig, in ms; 0 turns a check off. */
	public void setTimeouts(int pingMs, int idleMs, int disconnectMs) {
		this.pingMs = pingMs;
		this.idleMs = idleMs;
		this.disconnectMs = disconnectMs;
	}

	public List<Connection> connections() {
		return connections;
	}

	public synchronized int start(String host, int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread accept = new Thread(this::acceptLoop, "stand-in game server");
		accept.setDaemon(true);
		accept.start();
		return serverSocket.getLocalPort();
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public synchronized void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		for (Connection connection : connections) {
			connection.close();
		}
	}

	void log(String text) {
		if (verbose) {
			System.err.println("[game server] " + text);
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Connection connection = new Connection(socket);
				connections.add(connection);
				Thread thread = new Thread(connection::run, "stand-in game connection " + socket.getPort());
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					log("accept failed: " + e);
				}
			}
		}
	}

	/** One client connection: its player once logged in, and the way to answer and push. */
	public final class Connection {
		private final Socket socket;
		private final OutputStream out;
		private volatile State.Account account;
		private volatile int token;
		/** Per-connection values for handlers (e.g. a game's session of this player). */
		public final Map<String, Object> attributes = new ConcurrentHashMap<>();

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.socket.setTcpNoDelay(true);
			this.out = socket.getOutputStream();
		}

		public GameServer server() {
			return GameServer.this;
		}

		public State state() {
			return state;
		}

		/** The logged-in player, or null. */
		public State.Account account() {
			return account;
		}

		public int token() {
			return token;
		}

		/** Logs a player in on this connection (null logs out); tells every handler the old one left. */
		public void setAccount(State.Account account, int token) {
			State.Account old = this.account;
			this.account = account;
			this.token = token;
			if (old != null && old != account) {
				for (Handler handler : handlers.values()) {
					handler.left(this, old);
				}
			}
		}

		/**
		 * The logged-in player; if none, answers a request with a NOT_AUTHORIZED error (a one-way
		 * message is dropped) and returns null.
		 */
		public State.Account requireAccount(Incoming message) throws IOException {
			if (account == null) {
				log("not logged in: " + message);
				if (message.isRequest()) {
					error(message, Wire.NOT_AUTHORIZED);
				}
			}
			return account;
		}

		/** Answers a request: RESPONSE at (its endpoint, command) with its stream id and sequence number. */
		public void reply(Incoming request, int command, Wire.Writer payload) throws IOException {
			send(request.endpoint, command, Wire.RESPONSE, request.streamId, request.sequence, payload);
		}

		/** Fails a request: ERROR with the reason, at a command the client has no model for. */
		public void error(Incoming request, int reason) throws IOException {
			send(request.endpoint, ERROR_COMMAND, Wire.ERROR, request.streamId, request.sequence,
					new Wire.Writer().putInt(reason));
		}

		/** A one-way message on a stream the client opened for that endpoint. */
		public void push(int endpoint, int command, int streamId, Wire.Writer payload) throws IOException {
			send(endpoint, command, Wire.ONE_WAY, streamId, 0, payload);
		}

		public void send(int endpoint, int command, int type, int streamId, int sequence, Wire.Writer payload) throws IOException {
			byte[] frame = Wire.frame(endpoint, command, type, streamId, sequence,
					payload == null ? new byte[0] : payload.toBytes());
			if (frame.length > 65532) {
				log("frame of " + frame.length + " bytes is more than the client can take");
			}
			synchronized (out) {
				out.write(frame);
				out.flush();
			}
			log("-> (" + endpoint + "," + command + ") type " + type + " S" + streamId + " #" + sequence + " "
					+ (frame.length - 4 - Wire.HEADER_SIZE) + " B");
		}

		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}

		public boolean isOpen() {
			return !socket.isClosed();
		}

		private void run() {
			log("connected " + socket.getRemoteSocketAddress());
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					socket.setSoTimeout(pingMs > 0 && disconnectMs > 0 ? disconnectMs : 0);
					int length = in.readInt();
					if (length <= 0 || length > 1 << 20) {
						log("bad frame length " + length);
						break;
					}
					byte[] frame = new byte[length];
					in.readFully(frame);
					readFrame(ByteBuffer.wrap(frame));
				}
			} catch (SocketTimeoutException e) {
				log("silent for " + disconnectMs + " ms, dropping");
			} catch (EOFException | SocketException e) {
				// the client went away
			} catch (IOException e) {
				log("connection failed: " + e);
			} finally {
				close();
				connections.remove(this);
				setAccount(null, 0);
				log("disconnected " + socket.getRemoteSocketAddress());
			}
		}

		/** A frame holds whole messages back to back, each with its exact payload size. */
		private void readFrame(ByteBuffer frame) throws IOException {
			while (frame.remaining() >= Wire.HEADER_SIZE) {
				int size = frame.getInt();
				int endpoint = frame.getShort();
				int command = frame.getShort();
				int type = frame.getShort();
				int streamId = frame.getInt();
				int sequence = frame.getInt();
				if (size < 0 || size > frame.remaining()) {
					log("message (" + endpoint + "," + command + ") claims " + size + " bytes, " + frame.remaining() + " left");
					return;
				}
				ByteBuffer payload = frame.slice();
				payload.limit(size);
				frame.position(frame.position() + size);
				dispatch(new Incoming(endpoint, command, type, streamId, sequence, new Wire.Reader(payload)));
			}
		}

		private void dispatch(Incoming message) throws IOException {
			log("<- " + message);
			Handler handler = handlers.get(message.endpoint);
			if (handler == null) {
				log("no handler for endpoint " + message.endpoint);
				if (message.isRequest()) {
					error(message, Wire.UNKNOWN_ADDRESS);
				}
				return;
			}
			try {
				handler.handle(this, message);
			} catch (RuntimeException e) {
				log("failed on " + message + ": " + e);
				if (message.isRequest()) {
					error(message, Wire.SERVER_ERROR);
				}
			}
		}
	}

	/** Tells every handler that a client closed a stream. */
	void streamClosed(Connection connection, int streamId) {
		for (Handler handler : handlers.values()) {
			handler.streamClosed(connection, streamId);
		}
	}
}
