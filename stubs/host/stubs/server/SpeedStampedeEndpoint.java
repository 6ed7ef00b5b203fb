package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game server's Speed Stampede endpoint (7), the stamp game of the hub's mail
 * room (client: ie.ralvolin.thepryzmanor.speed_stampede). Four players a session: the humans who
 * asked within matchMs, then bots. Each gets a stamp of the session's block and picks a word for
 * it, then hides a decoy stamp for every other player's word; in play everyone drags stamps from
 * one board onto the others' words.
 * - Matching on the client's stream: MATCH_REQUEST (0) answered MATCH_RESPONSE (1) with the
 *   humans waiting and a wait estimate; the others hear MATCH_UPDATE (3); after matchMs (or with
 *   four humans) MATCH_RESULT (4) {session stream id, the players}. LEAVE (2) leaves.
 * - On the session stream: JOIN_SESSION (24) gives DESCRIPTOR_OPTIONS (5) {words, own stamp, block
 *   id, seconds left, Swap and Dictionary}; the block's sheet and picture are served over HTTP
 *   (SpeedStampede/bigSheet|bigImage/<block id>, a solid rectangle of its own colour per stamp).
 *   IMAGES_DOWNLOADED (25) sets the bots picking words. DESCRIPTOR_CHOSEN (6, request) is
 *   answered DESCRIPTOR_OK (7) and announced as DESCRIPTOR_CHOSEN {player, word}; a human with no
 *   word at the deadline is given his first one and KICKED (23). With every word in:
 *   DECOY_OPTIONS (8) {stamps, seconds}; DECOYS_CHOSEN (9, request) answered DECOYS_OK (10),
 *   announced as DECOYS_READY (11); missing decoys are drawn at the deadline. Then GAME_SETTINGS
 *   (12) {seconds, board, points rules, All You Can Eat and Night Vision, stampede ms, a 40-char
 *   code per word: the first 10 hex digits of SHA-1(word id + stamp) of its stamp, then of each
 *   decoy on it}; READY (13) from every human gives GAME_START (14).
 * - GUESS (15, request) is judged from the pairings held: CORRECT_GUESS (16) {points: max less
 *   decrement per delta seconds played, not under min} credited to finder and owner (the owner
 *   hears STAMP_FOUND 19), DECOY_GUESS (17) credited to the decoy's owner (DECOY_FOUND 20 {stamp,
 *   points}), else DISTRACTOR_GUESS (18); PROGRESS_UPDATE (21) after each find. REMOVE_STAMP (30)
 *   from a player who found every stamp takes a stamp that is nobody's own off the board
 *   (STAMP_REMOVED 31 to all); STAMPEDE_OCCURRED (29) is counted. POWERUP_ACTIVATED (32,
 *   request: game, id) uses one owned power-up of State, one a phase: reply and push
 *   POWERUP_ACTIVATED {type object, player}; Swap gives a new stamp, Dictionary new words.
 * - The first player to find every other stamp wins (bonus); the game ends when everyone has, or
 *   on the clock. RESULTS (22) for every player (own stamp, an entry per other
 *   player's word for stamps found and for decoys), kept for LEADERBOARD_REQUEST (26, request: the
 *   best games' top players), each human player's total credited; then CHAT_STREAM (27) with a
 *   chat context (the bots seated, one says a line), or CHAT_UNAVAILABLE (28) when a human left.
 *   TUTORIAL_1/2_COMPLETE (33/34: bloons) are kept per player (tutorialBloons) and credit nothing.
 * Bots pick their first word and the first decoys offered; in play each makes a move every
 * botSeconds (staggered), first falling for a human's decoy when there is one, then finding the
 * others' stamps, humans' last.
 */
public class SpeedStampedeEndpoint implements GameServer.Handler {

	public static final int ENDPOINT = 7;
	/** Client to server. */
	public static final int MATCH_REQUEST = 0, LEAVE = 2, DESCRIPTOR_CHOSEN = 6, DECOYS_CHOSEN = 9, READY = 13, GUESS = 15,
			JOIN_SESSION = 24, IMAGES_DOWNLOADED = 25, LEADERBOARD = 26, STAMPEDE = 29, REMOVE_STAMP = 30, POWERUP = 32,
			TUTORIAL_1_COMPLETE = 33, TUTORIAL_2_COMPLETE = 34;
	/** Server to client. */
	public static final int MATCH_RESPONSE = 1, MATCH_UPDATE = 3, MATCH_RESULT = 4, DESCRIPTOR_OPTIONS = 5, DESCRIPTOR_OK = 7,
			DECOY_OPTIONS = 8, DECOYS_OK = 10, DECOYS_READY = 11, GAME_SETTINGS = 12, GAME_START = 14, CORRECT_GUESS = 16,
			DECOY_GUESS = 17, DISTRACTOR_GUESS = 18, STAMP_FOUND = 19, DECOY_FOUND = 20, PROGRESS_UPDATE = 21, RESULTS = 22,
			KICKED = 23, CHAT_STREAM = 27, CHAT_UNAVAILABLE = 28, STAMP_REMOVED = 31;
	/** Power-up ids (the client's PowerupType codes), as the vault sells them. */
	public static final int SWAP = 0, DICTIONARY = 1, ALL_YOU_CAN_EAT = 2, NIGHT_VISION = 3;

	public static final int PLAYERS = 4, WORDS_OFFERED = 6, DECOYS_OFFERED = 6, BLOCK_STAMPS = 40, BOARD_STAMPS = 22;
	public static final int MAX_POINTS = 1000, MIN_POINTS = 100, POINTS_DECREMENT = 50, POINTS_DELTA = 5, BONUS = 500;
	public static final int POWERUP_MS = 15000;
	static final String[] BOT_NAMES = {"Bramble", "Clover", "Thistle"};
	static final String[] WORDS = {"sleepy", "proud", "windy", "ancient", "shiny", "grumpy", "tiny", "royal", "frosty",
			"busy", "silent", "golden", "stormy", "curious", "jolly", "rusty", "brave", "dusty", "gentle", "hungry", "lucky",
			"misty", "noisy", "plump", "quick", "sunny", "tall", "velvet", "wild", "young", "zesty", "bold", "calm", "eager",
			"fancy", "giant", "humble", "icy", "lazy", "mighty", "neat", "odd", "polite", "quiet", "rapid", "sly"};
	static final String[][] POWERUPS = {
			{"Swap", "Swaps your stamp for another.", "f6ad55"},
			{"Dictionary", "New words to choose from.", "63b3ed"},
			{"All You Can Eat", "Wrong guesses cost nothing for a while.", "68d391"},
			{"Night Vision", "Darkens everyone else's board for a while.", "4a5568"}};

	/** Seconds of each phase, the bots' move interval, the matching wait and the stampede, set by tests or stubs.ss*. */
	public volatile int descriptorSeconds = Integer.getInteger("stubs.ssDescriptorSeconds", 60),
			decoySeconds = Integer.getInteger("stubs.ssDecoySeconds", 60), gameSeconds = Integer.getInteger("stubs.ssGameSeconds", 120),
			botSeconds = Integer.getInteger("stubs.ssBotSeconds", 20), matchMs = 1500, stampedeMs = 5000;
	static final long GRACE_MS = 5000, BOT_WORD_MS = 1000, CHAT_DELAY_MS = 4000;

	/** A stamp of a block: its size in the block's picture. */
	static final class Block {
		final String id;
		final int[][] sizes = new int[BLOCK_STAMPS + 1][];

		Block(String id) {
			this.id = id;
			for (int stamp = 1; stamp <= BLOCK_STAMPS; stamp++) {
				sizes[stamp] = stamp % 3 == 0 ? new int[] {150, 100} : stamp % 3 == 1 ? new int[] {120, 120} : new int[] {100, 150};
			}
		}
	}

	/** A player of a session; a bot seat has no connection. */
	static final class Seat {
		final State.Account account;
		GameServer.Connection connection;
		int streamId, stamp, descriptor, stampedes, guesses, ownPoints, decoyPoints;
		boolean joined, ready, left, decoysIn, powerupUsed;
		final List<Integer> words = new ArrayList<>(), decoyOptions = new ArrayList<>();
		/** Word id -> decoy stamp on it; word id -> points got finding its stamp. */
		final Map<Integer, Integer> decoys = new LinkedHashMap<>(), foundPoints = new LinkedHashMap<>(), decoyHits = new HashMap<>();
		final Map<Integer, List<Integer>> decoyFinders = new HashMap<>();
		final List<Integer> finders = new ArrayList<>();

		Seat(State.Account account, GameServer.Connection connection, int streamId) {
			this.account = account;
			this.connection = connection;
			this.streamId = streamId;
		}

		boolean human() {
			return connection != null && !left;
		}

		int total(Seat winner) {
			return ownPoints + sum(foundPoints.values()) + decoyPoints + (this == winner ? BONUS : 0);
		}
	}

	enum Phase { DESCRIPTORS, DECOYS, READY, PLAYING, OVER }

	final class Session {
		final int id;
		final Block block;
		final List<Seat> seats = new ArrayList<>();
		final Random random;
		final List<Integer> board = new ArrayList<>();
		final Set<Integer> removed = new LinkedHashSet<>();
		final Set<Integer> usedWords = new LinkedHashSet<>(), usedStamps = new LinkedHashSet<>();
		Phase phase = Phase.DESCRIPTORS;
		long deadline, startMs;
		boolean botsPicking;
		Seat winner;

		Session(int id) {
			this.id = id;
			this.block = new Block(String.valueOf(id));
			this.random = new Random(id);
		}

		Seat seatOf(int accountId) {
			for (Seat seat : seats) {
				if (seat.account.id == accountId) {
					return seat;
				}
			}
			return null;
		}

		Seat ownerOf(int word) {
			for (Seat seat : seats) {
				if (seat.descriptor == word) {
					return seat;
				}
			}
			return null;
		}

		/** A stamp no one has had, drawn from the block. */
		int freshStamp() {
			int stamp;
			do {
				stamp = 1 + random.nextInt(BLOCK_STAMPS);
			} while (!usedStamps.add(stamp) && usedStamps.size() < BLOCK_STAMPS);
			return stamp;
		}

		/** Word ids (index into WORDS + 1) no one has been offered. */
		List<Integer> freshWords(int count) {
			List<Integer> words = new ArrayList<>();
			while (words.size() < count && usedWords.size() < WORDS.length) {
				int word = 1 + random.nextInt(WORDS.length);
				if (usedWords.add(word)) {
					words.add(word);
				}
			}
			return words;
		}

		/** Runs a task later under the endpoint's lock unless the session is over by then. */
		void later(long ms, Runnable task) {
			scheduler.schedule(() -> {
				synchronized (SpeedStampedeEndpoint.this) {
					if (phase != Phase.OVER) {
						task.run();
					}
				}
			}, ms, TimeUnit.MILLISECONDS);
		}

		int points() {
			long seconds = (System.currentTimeMillis() - startMs) / 1000;
			return (int) Math.max(MIN_POINTS, MAX_POINTS - seconds / POINTS_DELTA * POINTS_DECREMENT);
		}
	}

	/** A finished session's top player, kept for the leaderboard. */
	static final class Kept {
		final State.Account player;
		final int score;
		final long millis = System.currentTimeMillis();

		Kept(State.Account player, int score) {
			this.player = player;
			this.score = score;
		}
	}

	private final GameServer server;
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "stand-in speed stampede clock");
		thread.setDaemon(true);
		return thread;
	});
	private final AtomicInteger nextSessionId = new AtomicInteger(3_000_000);
	private final Map<Integer, Session> sessions = new HashMap<>();
	private final Map<String, Block> blocks = new HashMap<>();
	private final List<Seat> waiting = new ArrayList<>();
	private final List<Kept> kept = new ArrayList<>();
	private final Map<Integer, Map<Integer, Integer>> tutorials = new HashMap<>();
	private boolean matchPending;

	public SpeedStampedeEndpoint(GameServer server, ApiServer api) {
		this.server = server;
		api.routeRaw("SpeedStampede/bigSheet/", true, call -> sheet(call.rest));
		api.routeRaw("SpeedStampede/bigImage/", true, call -> picture(call.rest));
	}

	// ---- what tests look at ---- //

	/** The stamp of the player with this account in his session now (0 if none). */
	public synchronized int stampOf(int playerAccountId, int accountId) {
		Seat seat = seat(playerAccountId, accountId);
		return seat == null ? 0 : seat.stamp;
	}

	/** The decoy a player put on another player's word (0 if none), in the first one's session now. */
	public synchronized int decoyOf(int playerAccountId, int decoyOwnerId, int wordOwnerId) {
		Seat owner = seat(playerAccountId, decoyOwnerId), word = seat(playerAccountId, wordOwnerId);
		return owner == null || word == null ? 0 : owner.decoys.getOrDefault(word.descriptor, 0);
	}

	/** The ids of the players in this player's session, his own first. */
	public synchronized List<Integer> playersWith(int accountId) {
		List<Integer> ids = new ArrayList<>();
		Session session = sessionOf(accountId);
		if (session != null) {
			ids.add(accountId);
			for (Seat seat : session.seats) {
				if (seat.account.id != accountId) {
					ids.add(seat.account.id);
				}
			}
		}
		return ids;
	}

	/** Board stamps of this player's session that are nobody's own nor a decoy. */
	public synchronized List<Integer> distractors(int accountId) {
		Session session = sessionOf(accountId);
		List<Integer> stamps = new ArrayList<>(session == null ? Collections.emptyList() : session.board);
		for (Seat seat : session == null ? Collections.<Seat>emptyList() : session.seats) {
			stamps.remove((Integer) seat.stamp);
			stamps.removeAll(seat.decoys.values());
		}
		stamps.removeAll(session == null ? Collections.emptySet() : session.removed);
		return stamps;
	}

	/** Stamps taken off the board in this player's session now. */
	public synchronized Set<Integer> removed(int accountId) {
		Session session = sessionOf(accountId);
		return session == null ? Collections.emptySet() : new LinkedHashSet<>(session.removed);
	}

	/** Stampedes the player has had in his session now. */
	public synchronized int stampedes(int accountId) {
		Session session = sessionOf(accountId);
		return session == null ? 0 : session.seatOf(accountId).stampedes;
	}

	/** Guesses the player has sent in his session now. */
	public synchronized int guesses(int accountId) {
		Session session = sessionOf(accountId);
		return session == null ? 0 : session.seatOf(accountId).guesses;
	}

	/** The bloons a player's tutorial stage (1 or 2) reported, or null. */
	public synchronized Integer tutorialBloons(int accountId, int stage) {
		return tutorials.getOrDefault(accountId, Collections.emptyMap()).get(stage);
	}

	private Seat seat(int playerAccountId, int accountId) {
		Session session = sessionOf(playerAccountId);
		return session == null ? null : session.seatOf(accountId);
	}

	// ---- messages ---- //

	@Override
	public synchronized void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		State.Account account = connection.requireAccount(message);
		if (account == null) {
			return;
		}
		Session session = sessions.get(message.streamId);
		Seat seat = session == null ? null : session.seatOf(account.id);
		if (seat != null && !seat.left && play(session, seat, connection, message)) {
			return;
		}
		switch (message.command) {
			case MATCH_REQUEST:
				leaveAll(account);
				match(new Seat(account, connection, message.streamId), message);
				break;
			case LEAVE:
				leaveAll(account);
				break;
			case LEADERBOARD:
				connection.reply(message, LEADERBOARD, leaderboard(connection.state()));
				break;
			case TUTORIAL_1_COMPLETE:
			case TUTORIAL_2_COMPLETE:
				tutorials.computeIfAbsent(account.id, k -> new HashMap<>()).put(message.command - TUTORIAL_1_COMPLETE + 1, message.in.getInt());
				break;
			default:
				if (message.isRequest()) {
					connection.error(message, Wire.UNKNOWN_ADDRESS);
				}
		}
	}

	@Override
	public synchronized void left(GameServer.Connection connection, State.Account account) {
		Session session = sessionOf(account.id);
		Seat seat = session == null ? null : session.seatOf(account.id);
		if (seat == null || seat.connection == connection) {
			leaveAll(account);
		}
	}

	// ---- matching ---- //

	private void match(Seat me, GameServer.Incoming request) throws IOException {
		State state = server.state();
		Wire.Writer matched = new Wire.Writer().list(waiting.size());
		for (Seat other : waiting) {
			matched.player(other.account, state);
			push(other, MATCH_UPDATE, new Wire.Writer().putInt(1).player(me.account, state).putInt(matchMs / 1000 + 1));
		}
		me.connection.reply(request, MATCH_RESPONSE, matched.putInt(matchMs / 1000 + 1));
		waiting.add(me);
		if (waiting.size() >= PLAYERS) {
			start();
		} else if (!matchPending) {
			matchPending = true;
			scheduler.schedule(() -> {
				synchronized (this) {
					matchPending = false;
					start();
				}
			}, matchMs, TimeUnit.MILLISECONDS);
		}
	}

	private void leaveAll(State.Account account) {
		for (Seat seat : new ArrayList<>(waiting)) {
			if (seat.account.id == account.id) {
				waiting.remove(seat);
				for (Seat other : waiting) {
					push(other, MATCH_UPDATE, new Wire.Writer().putInt(0).player(account, server.state()).putInt(matchMs / 1000 + 1));
				}
			}
		}
		Session session = sessionOf(account.id);
		if (session != null) {
			leave(session, session.seatOf(account.id));
		}
	}

	private Session sessionOf(int accountId) {
		for (Session session : sessions.values()) {
			Seat seat = session.seatOf(accountId);
			if (seat != null && !seat.left && session.phase != Phase.OVER) {
				return session;
			}
		}
		return null;
	}

	/** The waiting humans (up to four) and bots for the rest: MATCH_RESULT, then the words. */
	private void start() {
		if (waiting.isEmpty()) {
			return;
		}
		Session session = new Session(nextSessionId.getAndIncrement());
		sessions.put(session.id, session);
		blocks.put(session.block.id, session.block);
		while (!waiting.isEmpty() && session.seats.size() < PLAYERS) {
			session.seats.add(waiting.remove(0));
		}
		for (int i = 0; session.seats.size() < PLAYERS; i++) {
			session.seats.add(new Seat(bot(BOT_NAMES[i], i + 1), null, 0));
		}
		State state = server.state();
		for (Seat seat : session.seats) {
			seat.stamp = session.freshStamp();
			seat.words.addAll(session.freshWords(WORDS_OFFERED));
		}
		session.deadline = System.currentTimeMillis() + descriptorSeconds * 1000L;
		for (Seat seat : session.seats) {
			Wire.Writer out = new Wire.Writer().putInt(session.id).list(session.seats.size());
			for (Seat s : session.seats) {
				out.player(s.account, state);
			}
			if (seat.connection != null) {
				push(seat, MATCH_RESULT, out);
				// The client opens the session stream when it has read MATCH_RESULT.
				seat.streamId = session.id;
			}
		}
		session.later(descriptorSeconds * 1000L + GRACE_MS, () -> descriptorDeadline(session));
		if (!waiting.isEmpty()) {
			start();
		}
	}

	private State.Account bot(String name, int avatar) {
		State state = server.state();
		synchronized (state) {
			State.Account bot = state.account(name);
			if (bot == null) {
				bot = state.addAccount(name, state.randomHex(8), null);
				bot.avatarId = avatar;
				bot.termsAccepted = true;
			}
			return bot;
		}
	}

	// ---- a session ---- //

	/** Handles a message of a seated player on the session stream; false for the general ones. */
	private boolean play(Session session, Seat seat, GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		switch (message.command) {
			case JOIN_SESSION:
				seat.connection = connection;
				seat.joined = true;
				if (session.phase == Phase.DESCRIPTORS) {
					send(seat, session, DESCRIPTOR_OPTIONS, descriptorOptions(session, seat));
					for (Seat other : session.seats) {
						if (other != seat && other.descriptor != 0) {
							send(seat, session, DESCRIPTOR_CHOSEN, chosen(other));
						}
					}
				}
				return true;
			case IMAGES_DOWNLOADED:
				if (!session.botsPicking) {
					session.botsPicking = true;
					long wait = BOT_WORD_MS;
					for (Seat bot : session.seats) {
						if (bot.connection == null) {
							session.later(wait, () -> choose(session, bot, bot.words.get(0)));
							wait += BOT_WORD_MS;
						}
					}
				}
				return true;
			case DESCRIPTOR_CHOSEN: {
				int word = message.in.getInt();
				if (session.phase != Phase.DESCRIPTORS || seat.descriptor != 0 || !seat.words.contains(word)) {
					connection.error(message, Wire.USER);
				} else {
					connection.reply(message, DESCRIPTOR_OK, new Wire.Writer());
					choose(session, seat, word);
				}
				return true;
			}
			case DECOYS_CHOSEN:
				if (session.phase != Phase.DECOYS || seat.decoysIn) {
					connection.error(message, Wire.USER);
				} else {
					for (Wire.Reader pairing : message.in.getList()) {
						int word = pairing.getInt(), stamp = pairing.getInt();
						Seat owner = session.ownerOf(word);
						if (owner != null && owner != seat && seat.decoyOptions.contains(stamp) && !seat.decoys.containsValue(stamp)) {
							seat.decoys.put(word, stamp);
						}
					}
					connection.reply(message, DECOYS_OK, new Wire.Writer());
					decoysIn(session, seat);
				}
				return true;
			case READY:
				seat.ready = true;
				if (session.phase == Phase.READY && allHumans(session, s -> s.ready)) {
					gameStart(session);
				}
				return true;
			case GUESS: {
				int word = message.in.getInt(), stamp = message.in.getInt();
				guess(session, seat, word, stamp, message);
				return true;
			}
			case STAMPEDE:
				seat.stampedes++;
				return true;
			case REMOVE_STAMP: {
				int stamp = message.in.getInt();
				boolean someonesOwn = false;
				for (Seat s : session.seats) {
					someonesOwn |= s.stamp == stamp;
				}
				if (session.phase == Phase.PLAYING && seat.foundPoints.size() == session.seats.size() - 1 && !someonesOwn
						&& session.board.contains(stamp) && session.removed.add(stamp)) {
					for (Seat s : session.seats) {
						send(s, session, STAMP_REMOVED, new Wire.Writer().putInt(stamp));
					}
				}
				return true;
			}
			case POWERUP:
				message.in.getInt();
				powerup(session, seat, message.in.getInt(), message);
				return true;
			case LEAVE:
				leave(session, seat);
				return true;
			default:
				return false;
		}
	}

	private Wire.Writer descriptorOptions(Session session, Seat seat) {
		Wire.Writer out = new Wire.Writer().list(seat.words.size());
		for (int word : seat.words) {
			out.object().putInt(word).putString(WORDS[word - 1]);
		}
		out.putInt(seat.stamp).putString(session.block.id).putInt(secondsLeft(session));
		return powerups(out, seat, SWAP, DICTIONARY);
	}

	private int secondsLeft(Session session) {
		return (int) Math.max(0, (session.deadline - System.currentTimeMillis()) / 1000);
	}

	/** The power-ups of this phase: owned counts from State, enabled unless one was used. */
	private Wire.Writer powerups(Wire.Writer out, Seat seat, int... ids) {
		out.list(ids.length);
		for (int id : ids) {
			out.object().putInt(ENDPOINT).putInt(id).putString(POWERUPS[id][0]).putString(POWERUPS[id][1])
					.putString(server.state().imageUrl(POWERUPS[id][2] + ".png"))
					.putInt(server.state().powerupsOwned(seat.account.id, ENDPOINT, id)).putBoolean(!seat.powerupUsed);
		}
		return out;
	}

	private Wire.Writer chosen(Seat seat) {
		return new Wire.Writer().putInt(seat.account.id).object().putInt(seat.descriptor).putString(WORDS[seat.descriptor - 1]);
	}

	private void choose(Session session, Seat seat, int word) {
		if (session.phase != Phase.DESCRIPTORS || seat.descriptor != 0) {
			return;
		}
		seat.descriptor = word;
		for (Seat other : session.seats) {
			if (other != seat && other.joined) {
				send(other, session, DESCRIPTOR_CHOSEN, chosen(seat));
			}
		}
		boolean all = true;
		for (Seat s : session.seats) {
			all &= s.descriptor != 0;
		}
		if (all) {
			decoyPhase(session);
		}
	}

	/** Humans with no word when the time is up get their first and are sent away. */
	private void descriptorDeadline(Session session) {
		for (Seat seat : new ArrayList<>(session.seats)) {
			if (session.phase == Phase.DESCRIPTORS && seat.descriptor == 0) {
				send(seat, session, KICKED, new Wire.Writer());
				leave(session, seat);
			}
		}
	}

	private void decoyPhase(Session session) {
		session.phase = Phase.DECOYS;
		session.deadline = System.currentTimeMillis() + decoySeconds * 1000L;
		for (Seat seat : session.seats) {
			for (int i = 0; i < DECOYS_OFFERED; i++) {
				seat.decoyOptions.add(session.freshStamp());
			}
			Wire.Writer out = new Wire.Writer().list(seat.decoyOptions.size());
			for (int stamp : seat.decoyOptions) {
				out.putInt(stamp);
			}
			send(seat, session, DECOY_OPTIONS, powerups(out.putInt(secondsLeft(session)), seat));
		}
		for (Seat bot : session.seats) {
			if (!bot.human()) {
				session.later(BOT_WORD_MS, () -> decoysIn(session, bot));
			}
		}
		session.later(decoySeconds * 1000L + GRACE_MS, () -> {
			if (session.phase == Phase.DECOYS) {
				for (Seat seat : session.seats) {
					decoysIn(session, seat);
				}
			}
		});
	}

	/** A player's decoys are in (any missing drawn from his options): DECOYS_READY, then the settings. */
	private void decoysIn(Session session, Seat seat) {
		if (session.phase != Phase.DECOYS || seat.decoysIn) {
			return;
		}
		List<Integer> spare = new ArrayList<>(seat.decoyOptions);
		spare.removeAll(seat.decoys.values());
		for (Seat other : session.seats) {
			if (other != seat && !seat.decoys.containsKey(other.descriptor)) {
				seat.decoys.put(other.descriptor, spare.remove(0));
			}
		}
		seat.decoysIn = true;
		for (Seat other : session.seats) {
			if (other != seat) {
				send(other, session, DECOYS_READY, new Wire.Writer().putInt(seat.account.id));
			}
		}
		for (Seat s : session.seats) {
			if (!s.decoysIn) {
				return;
			}
		}
		settings(session);
	}

	private void settings(Session session) {
		session.phase = Phase.READY;
		Set<Integer> board = new LinkedHashSet<>();
		for (Seat seat : session.seats) {
			board.add(seat.stamp);
			board.addAll(seat.decoys.values());
		}
		while (board.size() < BOARD_STAMPS) {
			board.add(session.freshStamp());
		}
		session.board.addAll(board);
		Collections.shuffle(session.board, session.random);
		for (Seat seat : session.seats) {
			seat.powerupUsed = false;
			Wire.Writer out = new Wire.Writer().putInt(gameSeconds).list(session.board.size());
			for (int stamp : session.board) {
				out.putInt(stamp);
			}
			out.putInt(MAX_POINTS).putInt(MIN_POINTS).putInt(POINTS_DECREMENT).putInt(POINTS_DELTA);
			powerups(out, seat, ALL_YOU_CAN_EAT, NIGHT_VISION).putInt(stampedeMs).list(session.seats.size());
			for (Seat owner : session.seats) {
				out.object().putInt(owner.descriptor).putString(code(session, owner));
			}
			send(seat, session, GAME_SETTINGS, out);
		}
		if (allHumans(session, s -> s.ready)) {
			gameStart(session);
		}
	}

	/** SHA-1 prefixes of the word's stamp, then of each decoy on it (padded with ones nothing matches). */
	private static String code(Session session, Seat owner) {
		StringBuilder code = new StringBuilder(hash(owner.descriptor + "" + owner.stamp));
		for (Seat seat : session.seats) {
			if (seat != owner && seat.decoys.containsKey(owner.descriptor) && code.length() < 40) {
				code.append(hash(owner.descriptor + "" + seat.decoys.get(owner.descriptor)));
			}
		}
		for (int i = 0; code.length() < 40; i++) {
			code.append(hash("none " + owner.descriptor + " " + i));
		}
		return code.substring(0, 40);
	}

	static String hash(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.substring(0, 10);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void gameStart(Session session) {
		session.phase = Phase.PLAYING;
		session.startMs = System.currentTimeMillis();
		for (Seat seat : session.seats) {
			send(seat, session, GAME_START, new Wire.Writer());
		}
		int b = 0;
		for (Seat bot : session.seats) {
			if (bot.connection == null) {
				scheduleBot(session, bot, b++);
			}
		}
		session.later(gameSeconds * 1000L, () -> finish(session));
	}

	/** The bot's moves: one fall for a human's decoy on a bot's word if there is one, then the finds, humans' stamps last. */
	private void scheduleBot(Session session, Seat bot, int index) {
		List<Seat> targets = new ArrayList<>();
		for (Seat seat : session.seats) {
			if (seat != bot) {
				targets.add(seat.connection == null ? 0 : targets.size(), seat);
			}
		}
		List<int[]> moves = new ArrayList<>();
		for (Seat human : session.seats) {
			if (human.connection != null && targets.get(0).connection == null && human.decoys.containsKey(targets.get(0).descriptor)) {
				moves.add(new int[] {targets.get(0).descriptor, human.decoys.get(targets.get(0).descriptor)});
				break;
			}
		}
		for (Seat target : targets) {
			moves.add(new int[] {target.descriptor, target.stamp});
		}
		long step = botSeconds * 1000L;
		for (int m = 0; m < moves.size(); m++) {
			int[] move = moves.get(m);
			session.later((m + 1) * step + index * step / 3, () -> {
				if (session.phase == Phase.PLAYING && !session.removed.contains(move[1])) {
					judge(session, bot, move[0], move[1]);
				}
			});
		}
	}

	private void guess(Session session, Seat seat, int word, int stamp, GameServer.Incoming request) throws IOException {
		seat.guesses++;
		int[] verdict = session.phase == Phase.PLAYING ? judge(session, seat, word, stamp) : new int[] {DISTRACTOR_GUESS};
		seat.connection.reply(request, verdict[0], verdict[0] == CORRECT_GUESS ? new Wire.Writer().putInt(verdict[1]) : new Wire.Writer());
	}

	/** Judges a pairing from the ones held and credits it: {CORRECT_GUESS, points}, {DECOY_GUESS} or {DISTRACTOR_GUESS}. */
	private int[] judge(Session session, Seat guesser, int word, int stamp) {
		Seat owner = session.ownerOf(word);
		if (owner == null || owner == guesser) {
			return new int[] {DISTRACTOR_GUESS};
		}
		if (owner.stamp == stamp) {
			if (!guesser.foundPoints.containsKey(word)) {
				int points = session.points(), others = session.seats.size() - 1;
				guesser.foundPoints.put(word, points);
				owner.ownPoints += points;
				owner.finders.add(guesser.account.id);
				send(owner, session, STAMP_FOUND, new Wire.Writer().putInt(points));
				progress(session);
				// The first to have found every other stamp wins; the game ends once everyone has.
				if (session.winner == null && guesser.foundPoints.size() == others) {
					session.winner = guesser;
				}
				boolean all = true;
				for (Seat s : session.seats) {
					all &= s.foundPoints.size() == others;
				}
				if (all) {
					finish(session);
				}
			}
			return new int[] {CORRECT_GUESS, guesser.foundPoints.get(word)};
		}
		for (Seat decoyOwner : session.seats) {
			if (decoyOwner != guesser && decoyOwner.decoys.getOrDefault(word, -1) == stamp) {
				int points = session.points();
				decoyOwner.decoyPoints += points;
				decoyOwner.decoyHits.merge(word, points, Integer::sum);
				decoyOwner.decoyFinders.computeIfAbsent(word, k -> new ArrayList<>()).add(guesser.account.id);
				send(decoyOwner, session, DECOY_FOUND, new Wire.Writer().putInt(stamp).putInt(points));
				return new int[] {DECOY_GUESS};
			}
		}
		return new int[] {DISTRACTOR_GUESS};
	}

	/** Each player's share of his finds and of the finds of his stamp. */
	private void progress(Session session) {
		Wire.Writer out = new Wire.Writer().list(session.seats.size());
		for (Seat seat : session.seats) {
			out.object().putInt(seat.account.id).putFloat((seat.foundPoints.size() + seat.finders.size()) / (2f * (session.seats.size() - 1)));
		}
		for (Seat seat : session.seats) {
			send(seat, session, PROGRESS_UPDATE, out);
		}
	}

	private void powerup(Session session, Seat seat, int id, GameServer.Incoming request) throws IOException {
		boolean setup = session.phase == Phase.DESCRIPTORS && seat.descriptor == 0 && (id == SWAP || id == DICTIONARY);
		boolean play = session.phase == Phase.PLAYING && (id == ALL_YOU_CAN_EAT || id == NIGHT_VISION);
		if (seat.powerupUsed || !(setup || play) || !server.state().usePowerup(seat.account.id, ENDPOINT, id)) {
			seat.connection.error(request, Wire.USER);
			return;
		}
		seat.powerupUsed = true;
		Wire.Writer out = new Wire.Writer().object().putInt(id);
		if (id == SWAP) {
			seat.stamp = session.freshStamp();
			out.putInt(seat.stamp);
		} else if (id == DICTIONARY) {
			seat.words.clear();
			seat.words.addAll(session.freshWords(WORDS_OFFERED));
			out.list(seat.words.size());
			for (int word : seat.words) {
				out.object().putInt(word).putString(WORDS[word - 1]);
			}
		} else {
			out.putInt(POWERUP_MS);
		}
		out.putInt(seat.account.id);
		seat.connection.reply(request, POWERUP, out);
		for (Seat other : session.seats) {
			if (other != seat) {
				send(other, session, POWERUP, out);
			}
		}
	}

	/** A player leaves: what he had not done yet is done for him, so the others' game goes on. */
	private void leave(Session session, Seat seat) {
		seat.left = true;
		if (session.phase == Phase.DESCRIPTORS) {
			choose(session, seat, seat.words.get(0));
		} else if (session.phase == Phase.DECOYS) {
			decoysIn(session, seat);
		} else if (session.phase == Phase.READY && allHumans(session, s -> s.ready)) {
			gameStart(session);
		}
		endIfNoHumans(session);
	}

	private void endIfNoHumans(Session session) {
		if (allHumans(session, s -> false) && session.phase != Phase.OVER) {
			session.phase = Phase.OVER;
			sessions.remove(session.id);
		}
	}

	/** True if every seated, present human passes (so true when none is left). */
	private static boolean allHumans(Session session, java.util.function.Predicate<Seat> test) {
		for (Seat seat : session.seats) {
			if (seat.human() && !test.test(seat)) {
				return false;
			}
		}
		return true;
	}

	// ---- the end ---- //

	private void finish(Session session) {
		if (session.phase != Phase.PLAYING) {
			return;
		}
		session.phase = Phase.OVER;
		Seat top = session.winner;
		Wire.Writer out = new Wire.Writer().list(session.seats.size());
		for (Seat seat : session.seats) {
			int bonus = seat == session.winner ? BONUS : 0;
			out.object().putInt(seat.account.id).putInt(bonus).object().putInt(seat.descriptor).putInt(seat.stamp)
					.putInt(seat.ownPoints).list(seat.finders.size());
			for (int finder : seat.finders) {
				out.putInt(finder);
			}
			out.list(session.seats.size() - 1);
			for (Seat other : session.seats) {
				if (other != seat) {
					out.object().putInt(other.descriptor).putInt(other.stamp).putInt(seat.foundPoints.getOrDefault(other.descriptor, 0))
							.list(0);
				}
			}
			out.list(session.seats.size() - 1);
			for (Seat other : session.seats) {
				if (other != seat) {
					List<Integer> finders = seat.decoyFinders.getOrDefault(other.descriptor, Collections.emptyList());
					out.object().putInt(other.descriptor).putInt(seat.decoys.getOrDefault(other.descriptor, 0))
							.putInt(seat.decoyHits.getOrDefault(other.descriptor, 0)).list(finders.size());
					for (int finder : finders) {
						out.putInt(finder);
					}
				}
			}
			if (top == null || seat.total(session.winner) > top.total(session.winner)) {
				top = seat;
			}
		}
		kept.add(new Kept(top.account, top.total(session.winner)));
		boolean someoneLeft = false;
		for (Seat seat : session.seats) {
			send(seat, session, RESULTS, out);
			if (seat.human()) {
				server.state().addBloons(seat.account.id, seat.total(session.winner));
			}
			someoneLeft |= seat.connection != null && seat.left;
		}
		boolean chat = !someoneLeft;
		scheduler.schedule(() -> {
			synchronized (this) {
				afterResults(session, chat);
			}
		}, CHAT_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	private static int sum(Iterable<Integer> values) {
		int sum = 0;
		for (int value : values) {
			sum += value;
		}
		return sum;
	}

	/** A chat for everyone (bots seated, one says a line) or, when a human left, none. */
	private void afterResults(Session session, boolean chat) {
		sessions.remove(session.id);
		if (!chat) {
			for (Seat seat : session.seats) {
				send(seat, session, CHAT_UNAVAILABLE, new Wire.Writer());
			}
			return;
		}
		Chat.Context context = server.chat().open("Chat about the stamps");
		Seat speaker = null;
		for (Seat seat : session.seats) {
			if (seat.connection == null) {
				context.seat(seat.account);
				speaker = speaker == null ? seat : speaker;
			}
		}
		if (speaker != null) {
			context.say(speaker.account, "Good game, everyone!");
		}
		for (Seat seat : session.seats) {
			send(seat, session, CHAT_STREAM, new Wire.Writer().putInt(context.id()));
		}
	}

	private Wire.Writer leaderboard(State state) {
		List<Kept> best = new ArrayList<>(kept);
		best.sort((x, y) -> y.score - x.score);
		best = best.subList(0, Math.min(10, best.size()));
		Wire.Writer out = new Wire.Writer().list(best.size());
		for (int i = 0; i < best.size(); i++) {
			Kept k = best.get(i);
			out.object().list(1).player(k.player, state).putInt(i + 1).putInt(k.score).putDate(k.millis);
		}
		return out;
	}

	// ---- the block over HTTP ---- //

	/** The sprite sheet of a block: each stamp's rectangle in its picture, stamps laid out in rows. */
	private synchronized ApiServer.Raw sheet(String id) {
		Block block = blocks.get(id);
		if (block == null) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<textures>\n");
		int[][] places = layout(block);
		for (int stamp = 1; stamp <= BLOCK_STAMPS; stamp++) {
			xml.append("    <sprite><name>").append(stamp).append("</name><left>").append(places[stamp][0]).append("</left><top>")
					.append(places[stamp][1]).append("</top><width>").append(block.sizes[stamp][0]).append("</width><height>")
					.append(block.sizes[stamp][1]).append("</height></sprite>\n");
		}
		return new ApiServer.Raw("text/xml; charset=utf-8", xml.append("</textures>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The block's picture: a 1024 px square, each stamp a solid rectangle of a colour of its own. */
	private synchronized ApiServer.Raw picture(String id) throws IOException {
		Block block = blocks.get(id);
		if (block == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int[][] places = layout(block);
		for (int stamp = 1; stamp <= BLOCK_STAMPS; stamp++) {
			g.setColor(Color.getHSBColor(stamp * 0.618034f % 1, 0.55f + stamp % 3 * 0.15f, 0.95f - stamp % 4 * 0.12f));
			g.fillRect(places[stamp][0], places[stamp][1], block.sizes[stamp][0], block.sizes[stamp][1]);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new ApiServer.Raw("image/png", png.toByteArray());
	}

	/** Left and top of each stamp: rows of stamps 2 px apart. */
	private static int[][] layout(Block block) {
		int[][] places = new int[BLOCK_STAMPS + 1][];
		int x = 1, y = 1, row = 0;
		for (int stamp = 1; stamp <= BLOCK_STAMPS; stamp++) {
			int[] size = block.sizes[stamp];
			if (x + size[0] > 1023) {
				x = 1;
				y += row + 2;
				row = 0;
			}
			places[stamp] = new int[] {x, y};
			x += size[0] + 2;
			row = Math.max(row, size[1]);
		}
		return places;
	}

	// ---- sending ---- //

	/** A one-way message to a seat on the session stream; none to a bot or a player who left. */
	private void send(Seat seat, Session session, int command, Wire.Writer payload) {
		if (seat.human()) {
			quietly(() -> seat.connection.push(ENDPOINT, command, session.id, payload));
		}
	}

	private void push(Seat seat, int command, Wire.Writer payload) {
		quietly(() -> seat.connection.push(ENDPOINT, command, seat.streamId, payload));
	}

	private interface IOAction {
		void run() throws IOException;
	}

	private void quietly(IOAction action) {
		try {
			action.run();
		} catch (IOException e) {
			server.log("speed stampede push failed: " + e);
		}
	}
}
