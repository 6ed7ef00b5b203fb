package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game server's Name Dropper endpoint (3), the word game of the hub's parlor room
 * (client: ie.ralvolin.thepryzmanor.nd). One player gives clues to an article, the other guesses
 * it; roles swap each round, ROUNDS rounds a session.
 * - AVAILABLE_PLAYMODES (18, request): prizes for non-guests, friends when another player is
 *   logged in, the bot always, first game until the player has a kept result.
 * - Matching on the client's own stream: MATCH_REQUEST (0) pairs two waiting players, else
 *   MATCH_PENDING; PLAY_BEGINNER_BOT (20) pairs the player with the bot at once. The friend pool
 *   (JOIN_FRIEND_POOL 21) lists the other players logged in; SELECT_PARTNER (22) pairs two pool
 *   players who picked each other, and a picked player who is not in the pool is played by the
 *   bot. Then MATCH_FOUND (6) {partner, session stream id}; LEAVE_GAME (13) leaves.
 * - On the session stream: the giver gets CLUE_GIVER_PACKAGE (7), the guesser
 *   ARTICLE_GUESSER_PACKAGE (8); READY (1) from both gives GAME_START (10). CLUE (2) / HINT (3)
 *   reach the guesser; GUESS (4) is judged against the article: CORRECT_GUESS (4) with its reward
 *   or INCORRECT_GUESS (1), to both. SKIP (5), POWERUP (17: TipOff, Length, FreeSkip, one owned
 *   power-up of State used up), TIME_UP (12) from the clock (clues cost seconds, power-ups pause
 *   it), a lost connection: PAUSE_GAME (30), then RESUME_GAME (31) or LOST_PARTNER (14).
 * - After the last round RESULT (11) from the rounds played, kept for GET_LEADERBOARD (15,
 *   request), its total credited to each human player; then CHAT_STREAM (29) with a chat context
 *   for both (the bot is seated in it and says one line), or CHAT_NOT_AVAILABLE (16) when the
 *   partner was lost.
 * The bot gives the round's clues one by one (and a hint after each wrong guess); as guesser it
 * guesses after each clue or hint, rightly once it has had three.
 */
public class NameDropperEndpoint implements GameServer.Handler {

	public static final int ENDPOINT = 3;
	/** Client to server. */
	public static final int MATCH_REQUEST = 0, READY = 1, CLUE = 2, HINT = 3, GUESS = 4, SKIP = 5, LEAVE_GAME = 13,
			GET_LEADERBOARD = 15, POWERUP = 17, AVAILABLE_PLAYMODES = 18, PLAY_BOT = 20, JOIN_POOL = 21,
			SELECT_PARTNER = 22, DESELECT_PARTNER = 23;
	/** Server to client. */
	public static final int MATCH_PENDING = 0, INCORRECT_GUESS = 1, CORRECT_GUESS = 4, MATCH_FOUND = 6, GIVER_PACKAGE = 7,
			GUESSER_PACKAGE = 8, PARTNER_READY = 9, GAME_START = 10, RESULT = 11, TIME_UP = 12, LOST_PARTNER = 14,
			CHAT_NOT_AVAILABLE = 16, POOL_LIST = 24, POOL_JOINED = 25, POOL_LEFT = 26, SELECTED = 27, DESELECTED = 28,
			CHAT_STREAM = 29, PAUSE = 30, RESUME = 31;
	/** RoundResult codes. */
	public static final int SUCCESS = 0, SKIPPED = 1, TIMEOUT = 2, LOST = 3;
	/** Power-up ids (the game's own), as the vault sells them. */
	public static final int TIP_OFF = 0, LENGTH = 1, FREE_SKIP = 2;

	public static final String BOT_NAME = "Margrave";
	public static final int ROUNDS = 2, ROUND_SECONDS = 90, PAUSE_MS = 3000, ESTIMATED_WAIT = 30;
	static final long PACKAGE_DELAY_MS = 1000, BOT_CLUE_MS = 6000, BOT_REPLY_MS = 1500, CHAT_DELAY_MS = 6000, GRACE_MS = 15000;

	static final String[] HINTS = {"Close!", "Not quite", "Way off", "Check the spelling"};
	static final String[][] POWERUPS = {
			{"Tip-Off", "Shows the first letter of the answer.", "nd-powerup-tipoff-active"},
			{"Length", "Shows how long each word of the answer is.", "nd-powerup-length-active"},
			{"Free Skip", "Skips a topic without losing time.", "nd-powerup-freeskip-active"}};

	/** An article: name, reward, clues as "text:cost" (ids 101...), wrong guesses the bot makes. */
	static final class Article {
		final String name;
		final int reward;
		final String[] clues, decoys;

		Article(String name, int reward, String[] clues, String... decoys) {
			this.name = name;
			this.reward = reward;
			this.clues = clues;
			this.decoys = decoys;
		}

		String clue(int i) {
			return clues[i].substring(0, clues[i].lastIndexOf(':'));
		}

		int cost(int i) {
			return Integer.parseInt(clues[i].substring(clues[i].lastIndexOf(':') + 1));
		}
	}

	static final Article[] ARTICLES = {
			new Article("Eiffel Tower", 120, new String[] {"Paris:3", "Iron lattice:5", "Built for a fair:5", "1889:8", "Gustave:10", "Landmark:2"}, "Big Ben", "Louvre"),
			new Article("William Shakespeare", 150, new String[] {"Playwright:3", "Stratford:8", "Hamlet:10", "The Bard:10", "Globe Theatre:5", "Sonnets:5"}, "Charles Dickens", "Marlowe"),
			new Article("Mount Everest", 100, new String[] {"Mountain:2", "Himalayas:5", "Highest peak:10", "Sherpa:5", "Nepal:5", "Hillary:8"}, "K2", "Kilimanjaro"),
			new Article("Leonardo da Vinci", 150, new String[] {"Painter:3", "Mona Lisa:10", "Inventor:5", "Renaissance:5", "Florence:5", "Flying machine:8"}, "Michelangelo", "Raphael")};

	/** A player in a game or in the pool; a bot seat has no connection. */
	static final class Seat {
		final State.Account account;
		GameServer.Connection connection;
		int streamId, selected;
		boolean ready, left;
		Set<Integer> listed = new LinkedHashSet<>();

		Seat(State.Account account, GameServer.Connection connection, int streamId) {
			this.account = account;
			this.connection = connection;
			this.streamId = streamId;
		}

		boolean human() {
			return connection != null && !left;
		}
	}

	/** One session between two seats on its own stream id. */
	final class Session {
		final int id;
		final Seat[] seats;
		final boolean friends;
		final int firstGiver;
		final List<int[]> results = new ArrayList<>();
		final List<String> played = new ArrayList<>();
		final List<ScheduledFuture<?>> timers = new ArrayList<>();
		int round = -1, giver, guesses, heard, nextClue;
		Article article;
		boolean playing, over, lost, finished;
		long deadline, leftMs;
		Set<Integer> sentClues = new LinkedHashSet<>();

		Session(int id, Seat a, Seat b, boolean friends) {
			this.id = id;
			this.seats = new Seat[] {a, b};
			this.friends = friends;
			this.firstGiver = b.connection == null ? 1 : 0;
		}

		Seat giver() {
			return seats[giver];
		}

		Seat guesser() {
			return seats[1 - giver];
		}

		Seat other(Seat seat) {
			return seats[0] == seat ? seats[1] : seats[0];
		}

		Seat seatOf(int accountId) {
			for (Seat seat : seats) {
				if (seat.account.id == accountId) {
					return seat;
				}
			}
			return null;
		}

		void later(long ms, Runnable task) {
			int forRound = round;
			timers.add(scheduler.schedule(() -> {
				synchronized (NameDropperEndpoint.this) {
					if (!over && round == forRound) {
						task.run();
					}
				}
			}, ms, TimeUnit.MILLISECONDS));
		}

		void cancelTimers() {
			for (ScheduledFuture<?> timer : timers) {
				timer.cancel(false);
			}
			timers.clear();
		}

		int secondsLeft() {
			return (int) Math.max(0, (playing ? deadline - System.currentTimeMillis() : leftMs) / 1000);
		}
	}

	/** A finished session kept for the leaderboard. */
	static final class Kept {
		final State.Account[] players;
		final int score;
		final long millis = System.currentTimeMillis();

		Kept(State.Account[] players, int score) {
			this.players = players;
			this.score = score;
		}
	}

	private final GameServer server;
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "stand-in name dropper clock");
		thread.setDaemon(true);
		return thread;
	});
	private final AtomicInteger nextSessionId = new AtomicInteger(2_000_000);
	private final Map<Integer, Session> sessions = new HashMap<>();
	private final Map<Integer, Seat> pool = new LinkedHashMap<>();
	private final List<Kept> kept = new ArrayList<>();
	private Seat waiting;

	public NameDropperEndpoint(GameServer server) {
		this.server = server;
	}

	/** The article of the round the player is in now, or null. */
	public synchronized String article(int accountId) {
		Session session = sessionOf(accountId);
		return session == null || session.article == null ? null : session.article.name;
	}

	@Override
	public synchronized void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		State.Account account = connection.requireAccount(message);
		if (account == null) {
			return;
		}
		Session session = sessions.get(message.streamId);
		if (session != null && session.seatOf(account.id) != null) {
			play(session, session.seatOf(account.id), connection, message);
			return;
		}
		switch (message.command) {
			case AVAILABLE_PLAYMODES:
				connection.reply(message, AVAILABLE_PLAYMODES, new Wire.Writer().putBoolean(!account.guest)
						.putBoolean(!others(account).isEmpty()).putBoolean(true).putBoolean(firstGame(account)));
				break;
			case GET_LEADERBOARD:
				connection.reply(message, GET_LEADERBOARD, leaderboard(connection.state()));
				break;
			case MATCH_REQUEST:
				leaveAll(account);
				if (waiting != null && waiting.connection.isOpen()) {
					Seat partner = waiting;
					waiting = null;
					start(partner, new Seat(account, connection, message.streamId), false);
				} else {
					waiting = new Seat(account, connection, message.streamId);
					connection.push(ENDPOINT, MATCH_PENDING, message.streamId, new Wire.Writer().putInt(ESTIMATED_WAIT));
				}
				break;
			case PLAY_BOT:
				leaveAll(account);
				start(new Seat(account, connection, message.streamId), new Seat(bot(connection.state()), null, 0), false);
				break;
			case JOIN_POOL:
				leaveAll(account);
				joinPool(new Seat(account, connection, message.streamId));
				break;
			case SELECT_PARTNER:
				select(pool.get(account.id), message.in.getInt());
				break;
			case DESELECT_PARTNER:
				select(pool.get(account.id), 0);
				break;
			case LEAVE_GAME:
				leaveAll(account);
				break;
			default:
				if (message.isRequest()) {
					connection.error(message, Wire.UNKNOWN_ADDRESS);
				}
		}
	}

	@Override
	public synchronized void left(GameServer.Connection connection, State.Account account) {
		if (waiting != null && waiting.account.id == account.id) {
			waiting = null;
		}
		leavePool(account.id);
		Session session = sessionOf(account.id);
		Seat seat = session == null ? null : session.seatOf(account.id);
		if (seat == null || seat.connection != connection) {
			return;
		}
		Seat other = session.other(seat);
		if (!other.human()) {
			end(session);
			return;
		}
		// The partner waits for the lost player to come back on the session stream.
		seat.connection = null;
		seat.left = true;
		if (session.playing) {
			session.leftMs = session.deadline - System.currentTimeMillis();
			session.playing = false;
			session.cancelTimers();
		}
		send(other, session, PAUSE, new Wire.Writer());
		session.later(GRACE_MS, () -> {
			if (seat.left) {
				lose(session, seat);
			}
		});
	}

	// ---- matching ---- //

	private List<State.Account> others(State.Account me) {
		List<State.Account> others = new ArrayList<>();
		for (GameServer.Connection c : server.connections()) {
			State.Account a = c.account();
			if (a != null && a.id != me.id && !others.contains(a)) {
				others.add(a);
			}
		}
		return others;
	}

	private void joinPool(Seat me) throws IOException {
		State state = me.connection.state();
		List<State.Account> others = others(me.account);
		Wire.Writer list = new Wire.Writer().list(others.size());
		for (State.Account a : others) {
			list.player(a, state);
			me.listed.add(a.id);
		}
		pool.put(me.account.id, me);
		me.connection.push(ENDPOINT, POOL_LIST, me.streamId, list);
		for (Seat seat : pool.values()) {
			if (seat != me && seat.listed.add(me.account.id)) {
				seat.connection.push(ENDPOINT, POOL_JOINED, seat.streamId, new Wire.Writer().player(me.account, state));
			}
		}
	}

	private void leavePool(int accountId) {
		pool.remove(accountId);
		for (Seat seat : pool.values()) {
			if (seat.listed.remove(accountId)) {
				quietly(() -> seat.connection.push(ENDPOINT, POOL_LEFT, seat.streamId, new Wire.Writer().putInt(accountId)));
			}
			if (seat.selected == accountId) {
				seat.selected = 0;
			}
		}
	}

	/** Picks (or with 0 drops) a partner; a match when both picked each other or the pick is not in the pool. */
	private void select(Seat me, int partnerId) throws IOException {
		if (me == null) {
			return;
		}
		Seat before = pool.get(me.selected);
		if (before != null && before != me) {
			before.connection.push(ENDPOINT, DESELECTED, before.streamId, new Wire.Writer().putInt(me.account.id));
		}
		me.selected = partnerId;
		Seat partner = pool.get(partnerId);
		State.Account friend = me.connection.state().account(partnerId);
		if (partner != null && partner != me) {
			partner.connection.push(ENDPOINT, SELECTED, partner.streamId, new Wire.Writer().putInt(me.account.id));
			if (partner.selected == me.account.id) {
				pool.remove(partnerId);
				pool.remove(me.account.id);
				start(partner, me, true);
			}
		} else if (friend != null && friend.id != me.account.id && others(me.account).contains(friend)) {
			pool.remove(me.account.id);
			start(me, new Seat(friend, null, 0), true);
		}
	}

	/** Leaves the wait, the pool and any session (as LEAVE_GAME does). */
	private void leaveAll(State.Account account) {
		if (waiting != null && waiting.account.id == account.id) {
			waiting = null;
		}
		leavePool(account.id);
		Session session = sessionOf(account.id);
		if (session != null) {
			Seat seat = session.seatOf(account.id);
			seat.left = true;
			lose(session, seat);
		}
	}

	private Session sessionOf(int accountId) {
		for (Session session : sessions.values()) {
			Seat seat = session.seatOf(accountId);
			if (seat != null && !seat.left && !session.finished) {
				return session;
			}
		}
		return null;
	}

	private State.Account bot(State state) {
		synchronized (state) {
			State.Account bot = state.account(BOT_NAME);
			if (bot == null) {
				bot = state.addAccount(BOT_NAME, state.randomHex(8), null);
				bot.avatarId = 1;
				bot.termsAccepted = true;
			}
			return bot;
		}
	}

	private boolean firstGame(State.Account account) {
		for (Kept k : kept) {
			if (k.players[0] == account || k.players[1] == account) {
				return false;
			}
		}
		return true;
	}

	// ---- a session ---- //

	private void start(Seat a, Seat b, boolean friends) throws IOException {
		Session session = new Session(nextSessionId.getAndIncrement(), a, b, friends);
		sessions.put(session.id, session);
		State state = server.state();
		for (Seat seat : session.seats) {
			if (seat.human()) {
				seat.connection.push(ENDPOINT, MATCH_FOUND, seat.streamId,
						new Wire.Writer().player(session.other(seat).account, state).putInt(session.id));
				seat.streamId = session.id;
			}
		}
		// The client opens the session stream when it has read MATCH_FOUND.
		session.later(PACKAGE_DELAY_MS, () -> nextRound(session));
	}

	private void nextRound(Session session) {
		session.cancelTimers();
		if (++session.round >= ROUNDS) {
			finish(session);
			return;
		}
		session.giver = (session.firstGiver + session.round) % 2;
		session.article = ARTICLES[(session.id + session.round) % ARTICLES.length];
		session.guesses = session.heard = session.nextClue = 0;
		session.sentClues.clear();
		session.leftMs = ROUND_SECONDS * 1000L;
		State state = server.state();
		Article article = session.article;
		for (Seat seat : session.seats) {
			seat.ready = !seat.human();
		}
		Seat giver = session.giver(), guesser = session.guesser();
		if (giver.human()) {
			Wire.Writer out = new Wire.Writer().player(guesser.account, state).putInt(ROUND_SECONDS).putInt(article.reward)
					.putString(article.name).list(article.clues.length);
			for (int i = 0; i < article.clues.length; i++) {
				out.object().putString(article.clue(i)).putInt(101 + i).putInt(article.cost(i));
			}
			out.list(HINTS.length);
			for (int i = 0; i < HINTS.length; i++) {
				out.object().putString(HINTS[i]).putInt(201 + i).putInt(-1);
			}
			send(giver, session, GIVER_PACKAGE, powerups(out, giver.account, state));
		}
		if (guesser.human()) {
			send(guesser, session, GUESSER_PACKAGE, powerups(new Wire.Writer().player(giver.account, state).putInt(ROUND_SECONDS),
					guesser.account, state));
		}
	}

	/** The player's power-ups for the package: owned counts from State. */
	private Wire.Writer powerups(Wire.Writer out, State.Account account, State state) {
		out.list(POWERUPS.length);
		for (int id = 0; id < POWERUPS.length; id++) {
			out.object().putInt(ENDPOINT).putInt(id).putString(POWERUPS[id][0]).putString(POWERUPS[id][1])
					.putString(POWERUPS[id][2]).putInt(state.powerupsOwned(account.id, ENDPOINT, id)).putBoolean(true);
		}
		return out;
	}

	private void play(Session session, Seat seat, GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		if (seat.connection == null && seat.left && !session.lost) {
			// The lost player is back on a new connection.
			seat.connection = connection;
			seat.left = false;
			for (Seat s : session.seats) {
				send(s, session, RESUME, new Wire.Writer().putInt(session.secondsLeft()));
			}
			if (session.round >= 0 && session.seats[0].ready && session.seats[1].ready) {
				run(session, session.leftMs);
			}
		}
		if (seat.left) {
			return;
		}
		boolean giving = seat == session.giver();
		switch (message.command) {
			case READY:
				seat.ready = true;
				send(session.other(seat), session, PARTNER_READY, new Wire.Writer());
				if (session.other(seat).ready && !session.playing) {
					for (Seat s : session.seats) {
						send(s, session, GAME_START, new Wire.Writer());
					}
					run(session, ROUND_SECONDS * 1000L);
					if (!session.giver().human()) {
						session.later(BOT_REPLY_MS, () -> botClue(session));
					}
				}
				break;
			case CLUE:
				if (giving && session.playing) {
					clue(session, message.in.getInt() - 101);
				}
				break;
			case HINT:
				if (giving && session.playing) {
					hint(session, message.in.getInt() - 201, message.in.getInt());
				}
				break;
			case GUESS:
				if (!giving && session.playing) {
					guess(session, message.in.getString());
				}
				break;
			case SKIP:
				if (giving && session.playing) {
					for (Seat s : session.seats) {
						send(s, session, SKIP, new Wire.Writer());
					}
					roundEnd(session, SKIPPED, 0);
				}
				break;
			case POWERUP:
				message.in.getInt();
				powerup(session, seat, message.in.getInt());
				break;
			case LEAVE_GAME:
				seat.left = true;
				lose(session, seat);
				break;
			default:
				if (message.isRequest()) {
					connection.error(message, Wire.UNKNOWN_ADDRESS);
				}
		}
	}

	/** Runs the round clock with this much time left; TIME_UP when it runs out. */
	private void run(Session session, long leftMs) {
		session.playing = true;
		session.deadline = System.currentTimeMillis() + leftMs;
		reschedule(session);
	}

	private final Map<Session, ScheduledFuture<?>> clocks = new HashMap<>();

	private void reschedule(Session session) {
		ScheduledFuture<?> old = clocks.remove(session);
		if (old != null) {
			old.cancel(false);
		}
		int forRound = session.round;
		clocks.put(session, scheduler.schedule(() -> {
			synchronized (this) {
				if (session.playing && session.round == forRound && !session.over) {
					for (Seat s : session.seats) {
						send(s, session, TIME_UP, new Wire.Writer());
					}
					roundEnd(session, TIMEOUT, 0);
				}
			}
		}, Math.max(0, session.deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS));
	}

	private void clue(Session session, int index) {
		Article article = session.article;
		if (index < 0 || index >= article.clues.length || !session.sentClues.add(index)) {
			return;
		}
		session.deadline -= article.cost(index) * 1000L;
		reschedule(session);
		send(session.guesser(), session, CLUE, new Wire.Writer().putString(article.clue(index)).putInt(101 + index).putInt(article.cost(index)));
		if (!session.guesser().human()) {
			botGuessLater(session);
		}
	}

	private void hint(Session session, int index, int guessId) {
		if (index < 0 || index >= HINTS.length) {
			return;
		}
		send(session.guesser(), session, HINT, new Wire.Writer().putString(HINTS[index]).putInt(201 + index).putInt(guessId));
		if (!session.guesser().human()) {
			botGuessLater(session);
		}
	}

	private void guess(Session session, String text) {
		if (text == null || text.trim().isEmpty()) {
			return;
		}
		if (plain(text).equals(plain(session.article.name))) {
			for (Seat s : session.seats) {
				send(s, session, CORRECT_GUESS, new Wire.Writer().putString(session.article.name).putInt(session.article.reward));
			}
			roundEnd(session, SUCCESS, session.article.reward);
			return;
		}
		int id = ++session.guesses;
		for (Seat s : session.seats) {
			send(s, session, INCORRECT_GUESS, new Wire.Writer().putString(text.trim()).putInt(id));
		}
		if (!session.giver().human()) {
			// The bot answers a wrong guess with a hint on it.
			session.later(BOT_REPLY_MS, () -> hint(session, id % 2 == 1 ? 1 : 0, id));
		}
	}

	private static String plain(String text) {
		return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
	}

	/** The bot as giver: the next clue now, then one every BOT_CLUE_MS while clues last. */
	private void botClue(Session session) {
		if (session.playing && session.nextClue < session.article.clues.length) {
			clue(session, session.nextClue++);
			session.later(BOT_CLUE_MS, () -> botClue(session));
		}
	}

	/** The bot as guesser: a guess after each clue or hint, the right one from the third on. */
	private void botGuessLater(Session session) {
		int heard = ++session.heard;
		session.later(BOT_REPLY_MS, () -> {
			if (session.playing) {
				String[] decoys = session.article.decoys;
				guess(session, heard >= 3 ? session.article.name : decoys[(heard - 1) % decoys.length]);
			}
		});
	}

	private void powerup(Session session, Seat seat, int id) {
		if (!session.playing || id < 0 || id >= POWERUPS.length || !server.state().usePowerup(seat.account.id, ENDPOINT, id)) {
			return;
		}
		Wire.Writer out = new Wire.Writer().object().putInt(id);
		String name = session.article.name;
		if (id == TIP_OFF) {
			out.putInt(name.charAt(0));
		} else if (id == LENGTH) {
			String[] words = name.split(" ");
			out.list(words.length);
			for (String word : words) {
				out.putInt(word.length());
			}
		}
		out.player(seat.account, server.state()).putInt(PAUSE_MS);
		for (Seat s : session.seats) {
			send(s, session, POWERUP, out);
		}
		if (id == FREE_SKIP) {
			roundEnd(session, SKIPPED, 0);
		} else {
			session.deadline += PAUSE_MS;
			reschedule(session);
		}
	}

	/** One round-end message has gone out: record the round, then the next package or the results. */
	private void roundEnd(Session session, int result, int reward) {
		int secondsLeft = session.secondsLeft();
		session.playing = false;
		session.cancelTimers();
		ScheduledFuture<?> clock = clocks.remove(session);
		if (clock != null) {
			clock.cancel(false);
		}
		session.results.add(new int[] {reward, result, result == SUCCESS ? secondsLeft : 0});
		session.played.add(session.article.name);
		session.later(PACKAGE_DELAY_MS / 2, () -> nextRound(session));
	}

	/** A player left or did not come back: LOST_PARTNER to the other, then the results. */
	private void lose(Session session, Seat seat) {
		Seat other = session.other(seat);
		if (session.over || session.finished) {
			return;
		}
		if (!other.human()) {
			end(session);
			return;
		}
		session.lost = true;
		send(other, session, LOST_PARTNER, new Wire.Writer());
		if (session.round >= 0 && session.results.size() <= session.round) {
			session.playing = false;
			session.results.add(new int[] {0, LOST, 0});
			session.played.add(session.article.name);
		}
		session.round = ROUNDS;
		session.cancelTimers();
		session.later(PACKAGE_DELAY_MS / 2, () -> finish(session));
	}

	private void finish(Session session) {
		session.finished = true;
		State state = server.state();
		int base = 0, bonus = 0;
		for (int[] r : session.results) {
			base += r[0];
			bonus += r[2] / 3;
		}
		State.Account[] players = {session.seats[0].account, session.seats[1].account};
		boolean[] first = {firstGame(players[0]), firstGame(players[1])};
		kept.add(new Kept(players, base + bonus));
		for (int i = 0; i < 2; i++) {
			Wire.Writer out = new Wire.Writer().list(2).player(players[0], state).player(players[1], state).list(session.results.size());
			for (int r = 0; r < session.results.size(); r++) {
				out.object().putString(session.played.get(r)).putInt(session.results.get(r)[0]).putInt(session.results.get(r)[1]);
			}
			send(session.seats[i], session, RESULT, out.putInt(bonus).putInt(base + bonus).putInt(first[i] ? 2 : session.friends ? 1 : 0));
			if (session.seats[i].human()) {
				state.addBloons(players[i].id, base + bonus);
			}
		}
		int forRound = session.round;
		scheduler.schedule(() -> {
			synchronized (this) {
				if (session.round == forRound && !session.over) {
					chat(session);
				}
			}
		}, CHAT_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	/** After the results: a chat context for both players, or none when the partner was lost. */
	private void chat(Session session) {
		end(session);
		if (session.lost) {
			for (Seat s : session.seats) {
				send(s, session, CHAT_NOT_AVAILABLE, new Wire.Writer());
			}
			return;
		}
		Chat.Context context = server.chat().open("Chat with your partner about the game");
		for (Seat s : session.seats) {
			if (s.connection == null) {
				context.seat(s.account);
				context.say(s.account, "Good game, " + session.other(s).account.username + "!");
			}
			send(s, session, CHAT_STREAM, new Wire.Writer().putInt(context.id()));
		}
	}

	private void end(Session session) {
		session.over = true;
		session.cancelTimers();
		ScheduledFuture<?> clock = clocks.remove(session);
		if (clock != null) {
			clock.cancel(false);
		}
		sessions.remove(session.id);
	}

	private Wire.Writer leaderboard(State state) {
		List<Kept> best = new ArrayList<>(kept);
		best.sort((x, y) -> y.score - x.score);
		best = best.subList(0, Math.min(10, best.size()));
		Wire.Writer out = new Wire.Writer().list(best.size());
		for (int i = 0; i < best.size(); i++) {
			Kept k = best.get(i);
			out.object().list(2).player(k.players[0], state).player(k.players[1], state).putInt(i + 1).putInt(k.score).putDate(k.millis);
		}
		return out;
	}

	/** A one-way message to a seat on the session stream; none to the bot or a lost player. */
	private void send(Seat seat, Session session, int command, Wire.Writer payload) {
		if (seat.human()) {
			quietly(() -> seat.connection.push(ENDPOINT, command, session.id, payload));
		}
	}

	private interface IOAction {
		void run() throws IOException;
	}

	private void quietly(IOAction action) {
		try {
			action.run();
		} catch (IOException e) {
			server.log("name dropper push failed: " + e);
		}
	}
}
