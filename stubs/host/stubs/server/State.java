package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the servers' database: the memory the game server (GameServer) and the HTTP API
 * (ApiServer) share, so an account made over HTTP logs in over TCP. Accounts, TCP tokens, HTTP
 * sessions, versioned settings, devices, the vault ('Bloons, power-ups owned per game, purchases),
 * and what the client reports (feedback, invites, statistics, activity logs, crash reports). Seed
 * data: the avatars. Every method locks this object; the report lists are synchronized lists.
 */
public class State {

	/** A player account. Fields are public so tests can look and set (under the State lock). */
	public static class Account {
		public final int id;
		public String username;
		/** Plain text: HTTP login posts it plain, TCP login sends its SHA-512 hex. */
		public String password;
		public String email;
		/** 0 = none chosen. */
		public int avatarId;
		public boolean termsAccepted;
		public boolean guest;
		/** The vault balance of 'Bloons. */
		public int bloons;

		Account(int id, String username, String password, String email) {
			this.id = id;
			this.username = username;
			this.password = password;
			this.email = email;
		}
	}

	public static class Avatar {
		public final int id;
		public final String name;

		Avatar(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** One versioned setting as settings/sync* exchange it. */
	public static class Setting {
		public final int version;
		public final String value;

		public Setting(int version, String value) {
			this.version = version;
			this.value = value;
		}
	}

	/** An HTTP API session from player/login. */
	public static class Session {
		public final int accountId;
		public final String username, id, key;
		public final long expiresMillis;

		Session(int accountId, String username, String id, String key, long expiresMillis) {
			this.accountId = accountId;
			this.username = username;
			this.id = id;
			this.key = key;
			this.expiresMillis = expiresMillis;
		}
	}

	/**
	 * A vault purchase (VaultEndpoint makes them): invite/send spends an invite's, the prize
	 * delivery page sets a deliverable prize's address.
	 */
	public static class Transaction {
		public final int id, accountId, itemId;
		public final long timeMillis = System.currentTimeMillis();
		public boolean used, refunded;
		public String address;

		public Transaction(int id, int accountId, int itemId) {
			this.id = id;
			this.accountId = accountId;
			this.itemId = itemId;
		}
	}

	/** One report received from the client, kept for tests to read. */
	public static class Report {
		public final int accountId;
		public final Map<String, Object> fields;

		public Report(int accountId, Map<String, Object> fields) {
			this.accountId = accountId;
			this.fields = fields;
		}

		@Override
		public String toString() {
			return "#" + accountId + " " + fields;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, Account> accounts = new LinkedHashMap<>();
	private final Map<Integer, Avatar> avatars = new LinkedHashMap<>();
	private final Map<Integer, Integer> tokens = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<Integer, Map<String, Setting>> playerSettings = new HashMap<>();
	private final Map<String, Setting> globalSettings = new TreeMap<>();
	private final Map<Integer, Set<String>> devices = new HashMap<>();
	private final Map<Integer, Transaction> transactions = new HashMap<>();
	private final Map<Integer, Boolean> roomOpen = new HashMap<>();
	private final Map<Integer, String> roomMessage = new HashMap<>();
	private int nextAccountId = 1, nextTransactionId = 1;
	private String avatarBase, imageBase;
	private final Map<String, Integer> powerups = new HashMap<>();

	/** HTTP session lifetime in seconds (the client never renews an expired session). */
	public volatile long sessionSeconds = 86400;
	/** 'Bloons a new account starts with (stubs.bloons). */
	public volatile int startingBloons;
	/** Seconds a deliverable prize may go without an address before the vault refunds it. */
	public volatile long deliverySeconds = 600;

	public final List<Report> feedback = Collections.synchronizedList(new ArrayList<>());
	public final List<Report> invites = Collections.synchronizedList(new ArrayList<>());
	public final List<Report> locations = Collections.synchronizedList(new ArrayList<>());
	public final List<Report> statistics = Collections.synchronizedList(new ArrayList<>());
	public final List<Report> activityLogs = Collections.synchronizedList(new ArrayList<>());
	public final List<Report> crashReports = Collections.synchronizedList(new ArrayList<>());
	/** Statistics events sent one by one over TCP (endpoint 129). */
	public final List<Report> events = Collections.synchronizedList(new ArrayList<>());

	public State() {
		addAvatar(1, "Butler");
		addAvatar(2, "Maid");
		addAvatar(3, "Cook");
	}

	// ---- accounts ---- //

	public synchronized Account addAccount(String username, String password, String email) {
		Account account = new Account(nextAccountId++, username, password, email);
		account.bloons = startingBloons;
		accounts.put(account.id, account);
		return account;
	}

	/** Case-insensitive, as usernames are unique regardless of case. */
	public synchronized Account account(String username) {
		if (username == null) {
			return null;
		}
		for (Account account : accounts.values()) {
			if (account.username.equalsIgnoreCase(username)) {
				return account;
			}
		}
		return null;
	}

	public synchronized Account account(int id) {
		return accounts.get(id);
	}

	public synchronized Account accountByEmail(String email) {
		for (Account account : accounts.values()) {
			if (account.email != null && account.email.equalsIgnoreCase(email)) {
				return account;
			}
		}
		return null;
	}

	public synchronized Account createGuest() {
		int n = nextAccountId;
		while (account("guest" + n) != null) {
			n++;
		}
		Account account = addAccount("guest" + n, randomHex(8), null);
		account.guest = true;
		return account;
	}

	public static String sha512Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- avatars ---- //

	public synchronized void addAvatar(int id, String name) {
		avatars.put(id, new Avatar(id, name));
	}

	public synchronized List<Avatar> avatars() {
		return new ArrayList<>(avatars.values());
	}

	public synchronized Avatar avatar(int id) {
		return avatars.get(id);
	}

	/** Set by ApiServer, which serves the avatar pictures. */
	synchronized void setAvatarBase(String base) {
		avatarBase = base;
	}

	/** URL of an avatar picture; null for none (the client then shows its default picture). */
	public synchronized String avatarUrl(int avatarId) {
		if (!avatars.containsKey(avatarId)) {
			return null;
		}
		return avatarBase == null ? "assets://profile" : avatarBase + avatarId + ".png";
	}

	// ---- TCP tokens and HTTP sessions ---- //

	public synchronized int newToken(Account account) {
		int token;
		do {
			token = random.nextInt(Integer.MAX_VALUE - 1) + 1;
		} while (tokens.containsKey(token));
		tokens.put(token, account.id);
		return token;
	}

	/** The account a token was given to, or null. */
	public synchronized Account tokenOwner(int token) {
		Integer id = tokens.get(token);
		return id == null ? null : accounts.get(id);
	}

	public synchronized void dropToken(int token) {
		tokens.remove(token);
	}

	public synchronized Session newSession(Account account) {
		Session session = new Session(account.id, account.username, randomHex(8), randomHex(16),
				System.currentTimeMillis() + sessionSeconds * 1000L);
		sessions.put(session.id, session);
		return session;
	}

	/** The live session matching all three values the client posts, or null. */
	public synchronized Session session(String username, String id, String key) {
		Session session = id == null ? null : sessions.get(id);
		if (session == null || !session.key.equals(key) || !session.username.equalsIgnoreCase(String.valueOf(username))) {
			return null;
		}
		if (session.expiresMillis <= System.currentTimeMillis()) {
			sessions.remove(id);
			return null;
		}
		return session;
	}

	// ---- versioned settings ---- //

	/**
	 * Takes each incoming setting whose version is above the stored one, then answers every stored
	 * setting. A null account id means the global settings.
	 */
	public synchronized Map<String, Setting> syncSettings(Integer accountId, Map<String, Setting> incoming) {
		Map<String, Setting> stored = accountId == null ? globalSettings
				: playerSettings.computeIfAbsent(accountId, k -> new TreeMap<>());
		for (Map.Entry<String, Setting> entry : incoming.entrySet()) {
			Setting mine = stored.get(entry.getKey());
			if (mine == null || entry.getValue().version > mine.version) {
				stored.put(entry.getKey(), entry.getValue());
			}
		}
		return new TreeMap<>(stored);
	}

	/** Sets a setting with the next version, so the client takes it at its next sync. */
	public synchronized void putSetting(Integer accountId, String name, String value) {
		Map<String, Setting> stored = accountId == null ? globalSettings
				: playerSettings.computeIfAbsent(accountId, k -> new TreeMap<>());
		Setting old = stored.get(name);
		stored.put(name, new Setting(old == null ? 1 : old.version + 1, value));
	}

	public synchronized Setting setting(Integer accountId, String name) {
		Map<String, Setting> stored = accountId == null ? globalSettings : playerSettings.get(accountId);
		return stored == null ? null : stored.get(name);
	}

	// ---- devices ---- //

	public synchronized void registerDevice(int accountId, String deviceId) {
		devices.computeIfAbsent(accountId, k -> new LinkedHashSet<>()).add(deviceId);
	}

	/** False if the device was not registered to that account. */
	public synchronized boolean unregisterDevice(int accountId, String deviceId) {
		Set<String> set = devices.get(accountId);
		return set != null && set.remove(deviceId);
	}

	public synchronized Set<String> devices(int accountId) {
		return new LinkedHashSet<>(devices.getOrDefault(accountId, Collections.emptySet()));
	}

	// ---- the vault: 'Bloons, power-ups owned (the games use them up), purchases ---- //

	public synchronized int bloons(int accountId) {
		Account account = accounts.get(accountId);
		return account == null ? 0 : account.bloons;
	}

	/** Adds to (or, negative, takes from) the balance, e.g. a game's reward. */
	public synchronized void addBloons(int accountId, int delta) {
		Account account = accounts.get(accountId);
		if (account != null) {
			account.bloons += delta;
		}
	}

	/** Takes cost from the balance if it holds that much; false (balance untouched) if not. */
	public synchronized boolean spendBloons(int accountId, int cost) {
		Account account = accounts.get(accountId);
		if (account == null || cost < 0 || account.bloons < cost) {
			return false;
		}
		account.bloons -= cost;
		return true;
	}

	/** How many of a game's power-up (game endpoint id, the game's power-up id) the player owns. */
	public synchronized int powerupsOwned(int accountId, int game, int powerupId) {
		return powerups.getOrDefault(accountId + "/" + game + "/" + powerupId, 0);
	}

	public synchronized void addPowerups(int accountId, int game, int powerupId, int count) {
		powerups.merge(accountId + "/" + game + "/" + powerupId, count, Integer::sum);
	}

	/** Uses up one owned power-up; false if the player owns none. */
	public synchronized boolean usePowerup(int accountId, int game, int powerupId) {
		if (powerupsOwned(accountId, game, powerupId) <= 0) {
			return false;
		}
		addPowerups(accountId, game, powerupId, -1);
		return true;
	}

	/** Set by ApiServer, which serves the vault's item pictures. */
	synchronized void setImageBase(String base) {
		imageBase = base;
	}

	/** URL of a picture the HTTP stand-in serves, e.g. imageUrl("prizes/gift-card-5.png"). */
	public synchronized String imageUrl(String path) {
		return (imageBase == null ? "http://127.0.0.1/images/" : imageBase) + path;
	}

	public synchronized List<Transaction> transactions(int accountId) {
		List<Transaction> list = new ArrayList<>();
		for (Transaction transaction : transactions.values()) {
			if (transaction.accountId == accountId) {
				list.add(transaction);
			}
		}
		return list;
	}

	public synchronized Transaction addTransaction(int accountId, int itemId) {
		Transaction transaction = new Transaction(nextTransactionId++, accountId, itemId);
		transactions.put(transaction.id, transaction);
		return transaction;
	}

	public synchronized Transaction transaction(int id) {
		return transactions.get(id);
	}

	// ---- rooms (player endpoint status) ---- //

	/**
	 * Forces a room (game endpoint id) open or closed with an optional message; null open goes
	 * back to the default: open when the game server has a handler for that endpoint.
	 */
	public synchronized void setRoom(int endpoint, Boolean open, String message) {
		if (open == null) {
			roomOpen.remove(endpoint);
		} else {
			roomOpen.put(endpoint, open);
		}
		roomMessage.put(endpoint, message);
	}

	public synchronized Boolean roomOpen(int endpoint) {
		return roomOpen.get(endpoint);
	}

	public synchronized String roomMessage(int endpoint) {
		return roomMessage.get(endpoint);
	}

	public String randomHex(int bytes) {
		byte[] data = new byte[bytes];
		random.nextBytes(data);
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
