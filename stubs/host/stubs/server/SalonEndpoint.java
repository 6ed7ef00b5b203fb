package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the game server's Salon endpoint (5), which the client's salon MenuScreen,
 * question screens, ForumScreen and ThreadScreen use:
 * - QUESTION_REQUEST (5,0) -> QuestionResponse (5,1): today's question as an object (int type,
 *   int id, int type, title, question, instructions, int reward, then the fields of its type), or
 *   null to a player who has answered today.
 *   Day N asks question N mod 9 of QUESTIONS, one per question type (type code N mod 9 + 1).
 * - ANSWER_SUBMISSION (5,2) {int question id, then a string, a float or a list of {int choice
 *   id}} -> success (5,3) {}, or failure (5,4) {int reason}: 0 not today's question, 2 empty,
 *   3 out of range or not a choice, 4 this player has answered today already. Answers are kept
 *   per day, with whether they were right; an accepted one credits the question's reward.
 * - WINNER_REQUEST (5,5) -> (5,6): the first player who answered yesterday's question right, or
 *   null.
 * - THREAD_LIST_REQUEST (5,7) -> (5,8): list of {int id, date, title, icon URL or null, bool
 *   sticky}. THREAD_REQUEST (5,9) {int thread id} -> CHAT_STREAM (5,11) {int chat stream id}: a
 *   Chat context per thread, where comments are relayed; a thread that is locked or unknown gets
 *   THREAD_UNAVAILABLE (5,10).
 * Today: system property stubs.salonDay (default the epoch day), advancing every
 * stubs.salonDaySeconds (default 86400); setDay fixes it. Pictures are ApiServer /images/ squares.
 */
public class SalonEndpoint implements GameServer.Handler {

	public static final int ENDPOINT = 5;
	public static final int QUESTION_REQUEST = 0, QUESTION_RESPONSE = 1, ANSWER = 2, ANSWER_SUCCESS = 3, ANSWER_FAILURE = 4,
			WINNER_REQUEST = 5, WINNER_RESPONSE = 6, THREAD_LIST_REQUEST = 7, THREAD_LIST_RESPONSE = 8, THREAD_REQUEST = 9,
			THREAD_UNAVAILABLE = 10, CHAT_STREAM = 11;
	/** AnswerSubmissionFailure.Reason codes. */
	public static final int INVALID_QUESTION = 0, EMPTY_ANSWER = 2, INVALID_ANSWER = 3, DUPLICATE_ANSWER = 4;
	/** QuestionType codes. */
	public static final int FREETEXT = 1, NUMERIC = 2, SINGLE_CHOICE = 3, MCQTEXT = 4, MCQ_VISUAL = 5, MCQTEXT_VISUAL = 6,
			MCQTEXT_MEDIA = 7, FREETEXT_VISUAL = 8, NUMERIC_VISUAL = 9;

	/** One question: its choices are texts, or picture colours for MCQ_VISUAL; right = the answer(s). */
	static final class Question {
		final int id, type, reward;
		final String title, text, instructions, picture, template;
		final float min, max;
		final int minDecimals;
		final String[] choices;
		final List<String> right;

		Question(int type, String title, String text, String instructions, int reward, String picture, String template,
				float min, float max, int minDecimals, String[] choices, String... right) {
			this.id = 100 + type;
			this.type = type;
			this.title = title;
			this.text = text;
			this.instructions = instructions;
			this.reward = reward;
			this.picture = picture;
			this.template = template;
			this.min = min;
			this.max = max;
			this.minDecimals = minDecimals;
			this.choices = choices;
			this.right = List.of(right);
		}

		boolean numeric() {
			return type == NUMERIC || type == NUMERIC_VISUAL;
		}
	}

	private static final String[] COLOURS = {"Red", "Green", "Blue", "Yellow"};
	private static final String[] HEX = {"e53e3e", "38a169", "3182ce", "ecc94b"};

	/** In type order: day N asks QUESTIONS[N mod 9]. MCQ min/max are min and max selections. */
	static final Question[] QUESTIONS = {
		new Question(FREETEXT, "Manor trivia", "In which room of the manor are bloons kept?", "Type one word.", 50,
				null, null, 0, 0, 0, null, "vault"),
		new Question(NUMERIC, "Count them", "How many legs does a spider have?", "Type a number from 1 to 20.", 40,
				null, null, 1, 20, 0, null, "8"),
		new Question(SINGLE_CHOICE, "Up in the sky", "Which is the largest planet?", "Pick one.", 30,
				null, null, 1, 1, 0, new String[] {"Mars", "Jupiter", "Venus", "Earth"}, "Jupiter"),
		new Question(MCQTEXT, "Market day", "Which of these are fruits?", "Pick every right answer.", 60,
				null, null, 1, 3, 0, new String[] {"Apple", "Carrot", "Banana", "Leek"}, "Apple", "Banana"),
		new Question(MCQ_VISUAL, "Colours", "Which square is green?", "Tap one picture.", 30,
				null, null, 1, 1, 0, HEX, HEX[1]),
		new Question(MCQTEXT_VISUAL, "Colours", "What colour is the picture?", "Pick one.", 30,
				HEX[2], null, 1, 1, 0, COLOURS, "Blue"),
		new Question(MCQTEXT_MEDIA, "Colours", "What colour is the square shown?", "Pick one.", 30,
				HEX[0], "media_image", 1, 1, 0, COLOURS, "Red"),
		new Question(FREETEXT_VISUAL, "Colours", "Name the colour of the picture.", "Type one word.", 50,
				HEX[3], null, 0, 0, 0, null, "yellow"),
		new Question(NUMERIC_VISUAL, "Shapes", "How many corners has the shape in the picture?", "Type a number from 0 to 10.", 40,
				HEX[2], null, 0, 10, 0, null, "4"),
	};

	/** A message board thread; a locked one is listed but cannot be joined. */
	static final class Topic {
		final int id;
		final String title, picture;
		final boolean sticky, locked;
		final long createdMillis;
		Chat.Context chat;

		Topic(int id, String title, String picture, boolean sticky, boolean locked, long createdMillis) {
			this.id = id;
			this.title = title;
			this.picture = picture;
			this.sticky = sticky;
			this.locked = locked;
			this.createdMillis = createdMillis;
		}
	}

	private static final long DAY_MS = 86_400_000L;

	private final ApiServer api;
	private final List<Topic> threads = new ArrayList<>();
	/** Day -> player id -> answered right, in the order the answers came. */
	private final Map<Long, Map<Integer, Boolean>> answers = new HashMap<>();
	private final long dayMillis = Long.getLong("stubs.salonDaySeconds", 86_400L) * 1000L;
	private long startDay = Long.getLong("stubs.salonDay", System.currentTimeMillis() / DAY_MS);
	private long startMillis = System.currentTimeMillis();

	public SalonEndpoint(ApiServer api) {
		this.api = api;
		long now = System.currentTimeMillis();
		threads.add(new Topic(1, "Welcome to the Salon: house rules", null, true, false, now - 30 * DAY_MS));
		threads.add(new Topic(2, "Favourite rooms of the manor", HEX[1], false, false, now - 3 * DAY_MS));
		threads.add(new Topic(3, "Today's question", null, false, false, now - DAY_MS));
		threads.add(new Topic(4, "Last season (locked)", null, false, true, now - 90 * DAY_MS));
	}

	/** Makes today day N from now on (question N mod 9). */
	public synchronized void setDay(long day) {
		startDay = day;
		startMillis = System.currentTimeMillis();
	}

	public synchronized long today() {
		return startDay + Math.max(0, System.currentTimeMillis() - startMillis) / dayMillis;
	}

	@Override
	public synchronized void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		State.Account account = connection.requireAccount(message);
		if (account == null) {
			return;
		}
		long today = today();
		Question question = QUESTIONS[(int) Math.floorMod(today, (long) QUESTIONS.length)];
		switch (message.command) {
			case QUESTION_REQUEST:
				// A player who has answered today gets no question (a null object).
				connection.reply(message, QUESTION_RESPONSE, answer(today, account.id) != null ? new Wire.Writer().putNull() : question(question));
				break;
			case ANSWER: {
				int reason = judge(question, account, today, message.in);
				if (reason < 0) {
					connection.state().addBloons(account.id, question.reward);
				}
				connection.reply(message, reason < 0 ? ANSWER_SUCCESS : ANSWER_FAILURE,
						reason < 0 ? new Wire.Writer() : new Wire.Writer().putInt(reason));
				break;
			}
			case WINNER_REQUEST: {
				State.Account winner = null;
				for (Map.Entry<Integer, Boolean> answer : answers.getOrDefault(today - 1, Map.of()).entrySet()) {
					if (answer.getValue() && winner == null) {
						winner = connection.state().account(answer.getKey());
					}
				}
				Wire.Writer out = new Wire.Writer();
				connection.reply(message, WINNER_RESPONSE, winner == null ? out.putNull() : out.player(winner, connection.state()));
				break;
			}
			case THREAD_LIST_REQUEST: {
				Wire.Writer out = new Wire.Writer().list(threads.size());
				for (Topic thread : threads) {
					out.object().putInt(thread.id).putDate(thread.createdMillis).putString(thread.title)
							.putString(thread.picture == null ? null : api.imageUrl(thread.picture)).putBoolean(thread.sticky);
				}
				connection.reply(message, THREAD_LIST_RESPONSE, out);
				break;
			}
			case THREAD_REQUEST: {
				int id = message.in.getInt();
				Topic thread = threads.stream().filter(t -> t.id == id && !t.locked).findFirst().orElse(null);
				if (thread == null) {
					connection.reply(message, THREAD_UNAVAILABLE, new Wire.Writer());
					break;
				}
				if (thread.chat == null || connection.server().chat().context(thread.chat.id()) == null) {
					thread.chat = connection.server().chat().open("Welcome to " + thread.title);
				}
				connection.reply(message, CHAT_STREAM, new Wire.Writer().putInt(thread.chat.id()));
				break;
			}
			default:
				if (message.isRequest()) {
					connection.error(message, Wire.UNKNOWN_ADDRESS);
				}
		}
	}

	/** Whether this player's answer on that day was right; null if none was taken. */
	public synchronized Boolean answer(long day, int playerId) {
		return answers.getOrDefault(day, Map.of()).get(playerId);
	}

	/** The chat context of a thread, once someone has opened it (null before). */
	public synchronized Chat.Context threadChat(int threadId) {
		return threads.stream().filter(t -> t.id == threadId && t.chat != null).map(t -> t.chat).findFirst().orElse(null);
	}

	private Wire.Writer question(Question q) {
		Wire.Writer out = new Wire.Writer().object().putInt(q.type)
				.putInt(q.id).putInt(q.type).putString(q.title).putString(q.text).putString(q.instructions).putInt(q.reward);
		if (q.type == FREETEXT_VISUAL || q.type == NUMERIC_VISUAL) {
			out.putString(api.imageUrl(q.picture));
		}
		if (q.numeric()) {
			out.putFloat(q.min).putFloat(q.max).putInt(q.minDecimals);
		}
		if (q.choices != null) {
			out.list(q.choices.length);
			for (int i = 0; i < q.choices.length; i++) {
				out.object().putInt(i + 1).putString(q.type == MCQ_VISUAL ? api.imageUrl(q.choices[i]) : q.choices[i]);
			}
			out.putInt((int) q.min).putInt((int) q.max);
		}
		if (q.type == MCQTEXT_VISUAL || q.type == MCQTEXT_MEDIA) {
			out.putString(api.imageUrl(q.picture));
		}
		if (q.type == MCQTEXT_MEDIA) {
			out.putString(q.template);
		}
		return out;
	}

	/** Stores a valid answer to today's question and returns -1, or returns the failure reason. */
	private int judge(Question q, State.Account account, long today, Wire.Reader in) {
		if (in.getInt() != q.id) {
			return INVALID_QUESTION;
		}
		Map<Integer, Boolean> given = answers.computeIfAbsent(today, day -> new LinkedHashMap<>());
		if (given.containsKey(account.id)) {
			return DUPLICATE_ANSWER;
		}
		boolean right;
		if (q.numeric()) {
			float value = in.getFloat();
			if (value < q.min || value > q.max) {
				return INVALID_ANSWER;
			}
			right = value == Float.parseFloat(q.right.get(0));
		} else if (q.choices == null) {
			String text = in.getString();
			if (text == null || text.trim().isEmpty()) {
				return EMPTY_ANSWER;
			}
			right = text.trim().toLowerCase(Locale.ROOT).equals(q.right.get(0));
		} else {
			List<Wire.Reader> picked = in.getList();
			if (picked == null || picked.isEmpty()) {
				return EMPTY_ANSWER;
			}
			List<String> names = new ArrayList<>();
			for (Wire.Reader choice : picked) {
				int id = choice.getInt();
				if (id < 1 || id > q.choices.length || names.contains(q.choices[id - 1])) {
					return INVALID_ANSWER;
				}
				names.add(q.choices[id - 1]);
			}
			if (names.size() < q.min || names.size() > q.max) {
				return INVALID_ANSWER;
			}
			right = names.size() == q.right.size() && names.containsAll(q.right);
		}
		given.put(account.id, right);
		return -1;
	}
}
