package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the game server's Slice of Life endpoint (2), which the client's sol screens use.
 * One round a day: each player picks the prize (option) they would
 * rather win and guesses how all players' picks split, in units of 0.01 % (2 decimal places,
 * 10000 in all). Nine bots play every round. When a day ends its round closes and publishes:
 * the results are the share of picks per option among the entries made before the close; each
 * entry's error is the mean of |guess - result| over the options; the three lowest errors win
 * their chosen option (both options with Double Dip), the rest are very close (error up to 5 %),
 * close (up to 15 %) or off. Entries made after the close are scored against those results but
 * win nothing.
 * - TODAYS_GAME_REQUEST (2,0) -> (2,1): today's round, then the previous one (or null).
 * - PAST_GAMES_REQUEST (2,2) -> (2,3): null preview, the last ten rounds, newest first (a frame
 *   holds no more than the client can take).
 * - GUESS_SUBMISSION (2,4) {int round id, int option id, list of {int option id, int value},
 *   int game, int power-up id (-1 none)} -> (2,5) {int code, the round if 0}: 0 stored, 2 unknown
 *   round, option or split, or played already, 3 power-up not owned, 4 power-up not available
 *   (another game's, not today's round, or Double Dip with more than two options). A power-up
 *   used is taken from State.powerupsOwned (game 2; ids 0 Precise Slice, 1 Double Dip, 2 Big
 *   Slice), which the vault sells.
 * - VIEWED_RESULTS (2,6) one-way {int round id}: the player's entry is marked viewed.
 * - DISCUSS_REQUEST (2,7) {int round id} -> CHAT_STREAM (2,9) {int chat stream id}: a Chat
 *   context per round; DISCUSSION_UNAVAILABLE (2,8) when the player has not played that round.
 * A round as the client reads it: id, day, title, options {id, title, description, picture URL,
 * 5 croppings}, decimal places, play/close/publish dates, today?, the player's record or null,
 * results (empty until published), winners {player, record}, power-ups (today's round only).
 * Days: seeded with four past rounds and today's, which opens as the stand-in starts; a day lasts
 * stubs.solDaySeconds (86400), and nextDay() ends today's at once. stubs.solPowerups gives each
 * player that many of each power-up on first contact. Pictures are ApiServer /images/ squares.
 */
public class SliceOfLifeEndpoint implements GameServer.Handler {

	public static final int ENDPOINT = 2;
	public static final int TODAYS_GAME_REQUEST = 0, TODAYS_GAME_RESPONSE = 1, PAST_GAMES_REQUEST = 2, PAST_GAMES_RESPONSE = 3,
			GUESS_SUBMISSION = 4, SUBMISSION_RESPONSE = 5, VIEWED_RESULTS = 6, DISCUSS_REQUEST = 7,
			DISCUSSION_UNAVAILABLE = 8, CHAT_STREAM = 9;
	/** SubmissionResponse codes. */
	public static final int SUCCESS = 0, INVALID_GAME = 2, POWERUP_NOT_OWNED = 3, POWERUP_NOT_AVAILABLE = 4;
	/** RoundRecord results. */
	public static final int NOT_CALCULATED = -1, OFF = 1, CLOSE = 2, VERY_CLOSE = 3, WON = 4;
	public static final int NO_POWERUP = -1, PRECISE_SLICE = 0, DOUBLE_DIP = 1, BIG_SLICE = 2;
	static final int DECIMALS = 2, WHOLE = 10000, WINNERS = 3, PAST_GAMES = 10;

	private static final String[][] POWERUPS = {
			{"Precise Slice", "Guess to a hundredth of a percent", "63b3ed"},
			{"Double Dip", "Win both prizes (games with two prizes only)", "f6ad55"},
			{"Big Slice", "A bigger handle for your slices", "68d391"}};
	private static final String[][] PRIZES = {
			{"Coffee", "A week of coffee at the corner cafe", "8b5a2b"},
			{"Cinema", "Two tickets to any film", "c53030"},
			{"Headphones", "Wireless headphones", "2b6cb0"},
			{"Pizza", "A pizza night for four", "dd6b20"},
			{"Spa", "An afternoon at the spa", "319795"},
			{"Concert", "A pass to a summer concert", "805ad5"},
			{"Cookbook", "A cookbook of family recipes", "d69e2e"},
			{"Board Game", "A board game for game night", "38a169"},
			{"Chocolates", "A box of handmade chocolates", "702459"},
			{"Desk Plant", "A plant for your desk", "2f855a"},
			{"Book Token", "A token for any book", "4a5568"}};
	private static final String[] BOTS = {"Ada", "Bram", "Cleo", "Dev", "Esme", "Finn", "Gus", "Hana", "Ivo"};

	private final ApiServer api;
	private final long dayMillis;
	private final int starterPowerups;
	private final List<Round> rounds = new ArrayList<>();
	private final Set<Integer> supplied = new HashSet<>();
	private int nextEntryId = 1;

	public static final class Option {
		public final int id;
		public final String title, description, colour;

		Option(int id, String[] prize) {
			this.id = id;
			this.title = prize[0];
			this.description = prize[1];
			this.colour = prize[2];
		}
	}

	/** One player's (or bot's) guess and, once scored, its outcome. Public for tests to look at. */
	public static final class Entry {
		public final int id, playerId, optionId, powerup;
		public final String name;
		public final int avatarId;
		public final int[] split;
		public final long playMillis;
		public boolean viewed;
		public int error, result = NOT_CALCULATED;
		public final List<Integer> prizes = new ArrayList<>();

		Entry(int id, int playerId, String name, int avatarId, int optionId, int[] split, long playMillis, int powerup) {
			this.id = id;
			this.playerId = playerId;
			this.name = name;
			this.avatarId = avatarId;
			this.optionId = optionId;
			this.split = split;
			this.playMillis = playMillis;
			this.powerup = powerup;
		}
	}

	/** One day's round; its entries are keyed by player id (bots negative). */
	public static final class Round {
		public final int id, day;
		public final String title;
		public final List<Option> options = new ArrayList<>();
		public final long playMillis;
		public long closeMillis;
		public final Map<Integer, Entry> entries = new LinkedHashMap<>();
		/** Per option, in option order; null until published. */
		public int[] results;
		public final List<Entry> winners = new ArrayList<>();
		public Chat.Context chat;

		Round(int id, int day, long playMillis, long closeMillis) {
			this.id = id;
			this.day = day;
			this.playMillis = playMillis;
			this.closeMillis = closeMillis;
			int count = day % 2 == 1 ? 3 : 2;
			StringBuilder title = new StringBuilder();
			for (int i = 0; i < count; i++) {
				options.add(new Option(day * 10 + i, PRIZES[(day * 3 + i) % PRIZES.length]));
				title.append(i == 0 ? "" : i == count - 1 ? " or " : ", ").append(options.get(i).title);
			}
			this.title = title + "?";
		}

		int index(int optionId) {
			for (int i = 0; i < options.size(); i++) {
				if (options.get(i).id == optionId) {
					return i;
				}
			}
			return -1;
		}
	}

	public SliceOfLifeEndpoint(ApiServer api) {
		this.api = api;
		this.dayMillis = Long.getLong("stubs.solDaySeconds", 86400) * 1000L;
		this.starterPowerups = Integer.getInteger("stubs.solPowerups", 0);
		long now = System.currentTimeMillis();
		for (int day = 1; day <= 5; day++) {
			long start = now - (5 - day) * dayMillis;
			addRound(day, start);
			if (day < 5) {
				publish(rounds.get(rounds.size() - 1));
			}
		}
	}

	/** Ends today's round now (it closes and publishes) and opens the next day's. */
	public synchronized void nextDay() {
		Round today = today();
		today.closeMillis = System.currentTimeMillis();
		publish(today);
		addRound(today.day + 1, today.closeMillis);
	}

	public synchronized Round today() {
		return rounds.get(rounds.size() - 1);
	}

	/** Every round, oldest first. */
	public synchronized List<Round> rounds() {
		return new ArrayList<>(rounds);
	}

	@Override
	public void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		State.Account account = connection.requireAccount(message);
		if (account == null) {
			return;
		}
		synchronized (this) {
			advance();
			if (supplied.add(account.id)) {
				for (int id = 0; id < POWERUPS.length; id++) {
					connection.state().addPowerups(account.id, ENDPOINT, id, starterPowerups);
				}
			}
			switch (message.command) {
				case TODAYS_GAME_REQUEST: {
					Wire.Writer out = new Wire.Writer();
					writeRound(out, today(), account, connection.state());
					Round previous = rounds.size() > 1 ? rounds.get(rounds.size() - 2) : null;
					if (previous == null) {
						out.putNull();
					} else {
						writeRound(out, previous, account, connection.state());
					}
					connection.reply(message, TODAYS_GAME_RESPONSE, out);
					break;
				}
				case PAST_GAMES_REQUEST: {
					int oldest = Math.max(0, rounds.size() - PAST_GAMES);
					Wire.Writer out = new Wire.Writer().putNull().list(rounds.size() - oldest);
					for (int i = rounds.size() - 1; i >= oldest; i--) {
						writeRound(out, rounds.get(i), account, connection.state());
					}
					connection.reply(message, PAST_GAMES_RESPONSE, out);
					break;
				}
				case GUESS_SUBMISSION:
					submit(connection, message, account);
					break;
				case VIEWED_RESULTS: {
					Round round = round(message.in.getInt());
					Entry entry = round == null ? null : round.entries.get(account.id);
					if (entry != null) {
						entry.viewed = true;
					}
					break;
				}
				case DISCUSS_REQUEST: {
					Round round = round(message.in.getInt());
					if (round == null || !round.entries.containsKey(account.id)) {
						connection.reply(message, DISCUSSION_UNAVAILABLE, new Wire.Writer());
						break;
					}
					if (round.chat == null) {
						round.chat = connection.server().chat().open("Talk about " + round.title);
					}
					connection.reply(message, CHAT_STREAM, new Wire.Writer().putInt(round.chat.id()));
					break;
				}
				default:
					if (message.isRequest()) {
						connection.error(message, Wire.UNKNOWN_ADDRESS);
					}
			}
		}
	}

	private void submit(GameServer.Connection connection, GameServer.Incoming message, State.Account account) throws IOException {
		Round round = round(message.in.getInt());
		int optionId = message.in.getInt();
		List<Wire.Reader> items = message.in.getList();
		int game = message.in.getInt();
		int powerup = message.in.getInt();
		int[] split = round == null ? null : new int[round.options.size()];
		int sum = 0;
		for (Wire.Reader item : items == null ? List.<Wire.Reader>of() : items) {
			int index = round == null ? -1 : round.index(item.getInt());
			int value = item.getInt();
			if (index < 0 || value < 0) {
				split = null;
				break;
			}
			split[index] += value;
			sum += value;
		}
		if (split == null || sum != WHOLE || round.index(optionId) < 0 || round.entries.containsKey(account.id)) {
			connection.reply(message, SUBMISSION_RESPONSE, new Wire.Writer().putInt(INVALID_GAME));
			return;
		}
		if (powerup != NO_POWERUP) {
			State state = connection.state();
			if (game != ENDPOINT || powerup < 0 || powerup >= POWERUPS.length || round != today()
					|| (powerup == DOUBLE_DIP && round.options.size() > 2)) {
				connection.reply(message, SUBMISSION_RESPONSE, new Wire.Writer().putInt(POWERUP_NOT_AVAILABLE));
				return;
			}
			if (!state.usePowerup(account.id, ENDPOINT, powerup)) {
				connection.reply(message, SUBMISSION_RESPONSE, new Wire.Writer().putInt(POWERUP_NOT_OWNED));
				return;
			}
		}
		Entry entry = new Entry(nextEntryId++, account.id, account.username, account.avatarId, optionId, split,
				System.currentTimeMillis(), powerup);
		round.entries.put(account.id, entry);
		if (round.results != null) {
			score(round, entry);
		}
		Wire.Writer out = new Wire.Writer().putInt(SUCCESS);
		writeRound(out, round, account, connection.state());
		connection.reply(message, SUBMISSION_RESPONSE, out);
	}

	/** Ends every round whose day is over, opening the next. */
	private void advance() {
		while (System.currentTimeMillis() >= today().closeMillis) {
			Round today = today();
			publish(today);
			addRound(today.day + 1, today.closeMillis);
		}
	}

	private Round round(int id) {
		for (Round round : rounds) {
			if (round.id == id) {
				return round;
			}
		}
		return null;
	}

	/** A new round with the bots' entries: each bot leans to one option, guessing near its own taste. */
	private void addRound(int day, long start) {
		Round round = new Round(1000 + day, day, start, start + dayMillis);
		int count = round.options.size();
		Random random = new Random(day * 7919L);
		double[] taste = new double[count];
		double total = 0;
		for (int i = 0; i < count; i++) {
			taste[i] = 1 + random.nextInt(4);
			total += taste[i];
		}
		for (int b = 0; b < BOTS.length; b++) {
			double[] guess = new double[count];
			for (int i = 0; i < count; i++) {
				guess[i] = taste[i] * (0.5 + random.nextDouble());
			}
			int choice = 0;
			for (double pick = random.nextDouble() * total - taste[0]; pick > 0 && choice < count - 1; pick -= taste[choice]) {
				choice++;
			}
			round.entries.put(-1 - b, new Entry(nextEntryId++, -1 - b, BOTS[b], b % 3 + 1, round.options.get(choice).id,
					units(guess), start + b, NO_POWERUP));
		}
		rounds.add(round);
	}

	/** Publishes a round: results from the entries made before its close, then every entry scored. */
	private void publish(Round round) {
		double[] picks = new double[round.options.size()];
		List<Entry> onTime = new ArrayList<>();
		for (Entry entry : round.entries.values()) {
			if (entry.playMillis < round.closeMillis) {
				picks[round.index(entry.optionId)]++;
				onTime.add(entry);
			}
		}
		round.results = units(picks);
		for (Entry entry : round.entries.values()) {
			score(round, entry);
		}
		onTime.sort(Comparator.comparingInt((Entry e) -> e.error).thenComparingLong(e -> e.playMillis));
		for (Entry entry : onTime.subList(0, Math.min(WINNERS, onTime.size()))) {
			entry.result = WON;
			for (Option option : round.options) {
				if (option.id == entry.optionId || entry.powerup == DOUBLE_DIP) {
					entry.prizes.add(option.id);
				}
			}
			round.winners.add(entry);
		}
	}

	private static void score(Round round, Entry entry) {
		int total = 0;
		for (int i = 0; i < entry.split.length; i++) {
			total += Math.abs(entry.split[i] - round.results[i]);
		}
		entry.error = total / entry.split.length;
		entry.result = entry.error <= 500 ? VERY_CLOSE : entry.error <= 1500 ? CLOSE : OFF;
	}

	/** Shares of a whole of 10000 units in proportion to the weights, rounded by largest remainder. */
	static int[] units(double[] weights) {
		double total = 0;
		for (double weight : weights) {
			total += weight;
		}
		int[] units = new int[weights.length];
		double[] rest = new double[weights.length];
		int left = WHOLE;
		for (int i = 0; i < weights.length; i++) {
			double exact = total == 0 ? (double) WHOLE / weights.length : weights[i] * WHOLE / total;
			units[i] = (int) exact;
			rest[i] = exact - units[i];
			left -= units[i];
		}
		while (left-- > 0) {
			int most = 0;
			for (int i = 1; i < rest.length; i++) {
				if (rest[i] > rest[most]) {
					most = i;
				}
			}
			units[most]++;
			rest[most] = -1;
		}
		return units;
	}

	private void writeRound(Wire.Writer out, Round round, State.Account account, State state) {
		boolean today = round == today();
		out.object().putInt(round.id).putInt(round.day).putString(round.title).list(round.options.size());
		for (Option option : round.options) {
			out.object().putInt(option.id).putString(option.title).putString(option.description)
					.putString(api.imageUrl(option.colour)).list(5);
			for (int i = 0; i < 5; i++) {
				out.object().putFloat(0).putFloat(0).putFloat(100).putFloat(1);
			}
		}
		out.putInt(DECIMALS).putDate(round.playMillis).putDate(round.closeMillis).putDate(round.closeMillis).putBoolean(today);
		Entry mine = round.entries.get(account.id);
		if (mine == null) {
			out.putNull();
		} else {
			writeRecord(out, round, mine);
		}
		int[] results = round.results == null ? new int[0] : round.results;
		out.list(results.length);
		for (int i = 0; i < results.length; i++) {
			out.object().putInt(round.options.get(i).id).putInt(results[i]);
		}
		out.list(round.winners.size());
		for (Entry winner : round.winners) {
			out.object().object().putInt(winner.playerId).putString(winner.name).putString(state.avatarUrl(winner.avatarId));
			writeRecord(out, round, winner);
		}
		out.list(today ? POWERUPS.length : 0);
		for (int id = 0; today && id < POWERUPS.length; id++) {
			out.object().putInt(ENDPOINT).putInt(id).putString(POWERUPS[id][0]).putString(POWERUPS[id][1])
					.putString(api.imageUrl(POWERUPS[id][2])).putInt(state.powerupsOwned(account.id, ENDPOINT, id))
					.putBoolean(true);
		}
	}

	private static void writeRecord(Wire.Writer out, Round round, Entry entry) {
		out.object().putInt(entry.id).putInt(entry.optionId).list(entry.split.length);
		for (int i = 0; i < entry.split.length; i++) {
			out.object().putInt(round.options.get(i).id).putInt(entry.split[i]);
		}
		out.putInt(entry.result).list(entry.prizes.size());
		for (int prize : entry.prizes) {
			out.putInt(prize);
		}
		out.putInt(0).putDate(entry.playMillis).putBoolean(entry.viewed).putInt(entry.powerup);
	}
}
