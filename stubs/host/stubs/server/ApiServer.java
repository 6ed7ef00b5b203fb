package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the HTTP API the client's ie.ralvolin.game.networking.api.API posts to (base URL
 * http://host:port/api/): form-encoded POSTs answered with a JSON object holding
 * "result":"success" (and the endpoint's values) or "code" and "message". Endpoints: version,
 * player login / guest / checks / sign-up / email change, settings sync, device, feedback,
 * invites, statistics, activity log and ACRA crash reports. Endpoints marked "session" need the
 * PlayerSessionUsername/ID/Key that player/login gave (else code 2). It also serves the avatar
 * pictures (GET /avatars/<id>.png) named in the game server's avatar URLs, placeholder pictures
 * that games name (GET /images/<rrggbb>.png: a square of that colour) and the vault's items
 * (GET /images/<path>.png), games' own non-JSON endpoints (routeRaw, such as Speed Stampede's
 * block sheet and picture), and the prize delivery page the app opens in the browser
 * (/api/prize/deliver/<player id>/<transaction id>: a form that takes the address).
 */
public class ApiServer {

	/** One API endpoint: computes the reply's values from the call and the shared state. */
	public interface Endpoint {
		Map<String, Object> answer(Call call);
	}

	/** An endpoint that answers with bytes of its own type (a game's pictures, a sprite sheet's XML). */
	public interface RawEndpoint {
		/** The reply's content type and bytes, or null for 404. */
		Raw answer(Call call) throws IOException;
	}

	/** A raw reply: content type and bytes. */
	public static final class Raw {
		final String type;
		final byte[] data;

		public Raw(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/** One request: its form (and query) parameters, the path after the endpoint, the session's player. */
	public static final class Call {
		public final Map<String, String> params;
		public final String rest, body;
		/** Null unless the endpoint needs a session. */
		public final State.Account account;

		Call(Map<String, String> params, String rest, String body, State.Account account) {
			this.params = params;
			this.rest = rest;
			this.body = body;
			this.account = account;
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	public static final String BASE = "/api/";
	public static final int ERROR_UNKNOWN = 0, ERROR_NOT_AUTHENTICATED = 2, ERROR_DOWNTIME = 11;

	private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]+");
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	private static final Pattern PASSWORD = Pattern.compile("\\S{6,}");

	private final State state;
	private final boolean verbose;
	private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
	private final Map<String, Boolean> needsSession = new ConcurrentHashMap<>();
	private final Map<String, RawEndpoint> rawRoutes = new ConcurrentHashMap<>();
	private HttpServer http;
	private ExecutorService pool;
	private volatile String gameHost;
	private volatile int gamePort;
	private volatile int minVersion;
	private volatile String downtime;

	public ApiServer(State state, boolean verbose) {
		this.state = state;
		this.verbose = verbose;
		route("version/getVersion", false, this::version);
		route("player/login", false, this::login);
		route("player/createGuestAccount", false, call -> guest());
		route("player/checkUsername/", false, call -> orSuccess(checkUsername(call.rest)));
		route("player/checkEmail/", false, call -> orSuccess(checkEmail(call.rest, null)));
		route("player/createInvitedAccount", false, this::createAccount);
		route("player/changeEmail", true, this::changeEmail);
		route("settings/syncPlayer", true, call -> sync(call, call.account.id));
		route("settings/syncGlobal", true, call -> sync(call, null));
		route("device/location", true, this::location);
		route("device/register", true, this::register);
		route("device/unregister", true, this::unregister);
		route("feedback/submit", true, this::feedback);
		route("invite/send", true, this::invite);
		route("statistics/submit", true, this::statistics);
		route("log/activity", false, this::activity);
		route("error/acra", false, this::crash);
	}

	/**
	 * Adds (or replaces) an endpoint at BASE + path. A path ending in "/" also takes every longer
	 * path, whose remainder is Call.rest (as in player/checkUsername/<username>).
	 */
	public void route(String path, boolean session, Endpoint endpoint) {
		routes.put(path, endpoint);
		needsSession.put(path, session);
	}

	/** As route, for an endpoint whose reply is not JSON (answered 404 when it gives null). */
	public void routeRaw(String path, boolean session, RawEndpoint endpoint) {
		route(path, session, call -> null);
		rawRoutes.put(path, endpoint);
	}

	/** Where version/getVersion sends the client. */
	public void setGameServer(String host, int port) {
		gameHost = host;
		gamePort = port;
	}

	/** An app whose version number (versionCode) is below this is told it is deprecated. */
	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	/** A non-null message makes version/getVersion answer downtime (code 11) with it. */
	public void setDowntime(String message) {
		downtime = message;
	}

	public int start(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		pool = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stand-in HTTP API");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(pool);
		http.createContext(BASE, this::serveApi);
		http.createContext("/avatars/", this::serveAvatar);
		http.createContext("/images/", this::serveImage);
		http.createContext(BASE + "prize/deliver/", this::serveDelivery);
		http.start();
		int actual = http.getAddress().getPort();
		state.setAvatarBase("http://" + host + ":" + actual + "/avatars/");
		state.setImageBase("http://" + host + ":" + actual + "/images/");
		return actual;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
		}
	}

	// ---- HTTP plumbing ---- //

	private void serveApi(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(BASE.length());
			String route = routes.containsKey(path) ? path : null;
			for (String candidate : routes.keySet()) {
				if (route == null && candidate.endsWith("/") && path.startsWith(candidate)
						&& path.length() > candidate.length()) {
					route = candidate;
				}
			}
			if (route == null) {
				log(exchange.getRequestMethod() + " " + path + " -> 404");
				reply(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			Charset charset = charset(exchange.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> params = new TreeMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), charset, params);
			String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (contentType.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, charset), charset, params);
			}
			Map<String, Object> answer;
			State.Account account = null;
			if (needsSession.get(route)) {
				State.Session session = state.session(params.get("PlayerSessionUsername"),
						params.get("PlayerSessionID"), params.get("PlayerSessionKey"));
				account = session == null ? null : state.account(session.accountId);
			}
			Call call = new Call(params, path.substring(route.length()), new String(body, charset), account);
			if (needsSession.get(route) && account == null) {
				answer = failure(ERROR_NOT_AUTHENTICATED, "Not logged in");
			} else if (rawRoutes.containsKey(route)) {
				Raw raw = rawRoutes.get(route).answer(call);
				log(exchange.getRequestMethod() + " " + path + " -> " + (raw == null ? 404 : raw.type + ", " + raw.data.length + " B"));
				reply(exchange, raw == null ? 404 : 200, raw == null ? "text/plain" : raw.type,
						raw == null ? "no such resource".getBytes(StandardCharsets.UTF_8) : raw.data);
				return;
			} else {
				answer = routes.get(route).answer(call);
			}
			String json = Json.write(answer);
			log(exchange.getRequestMethod() + " " + path + " " + params.keySet() + " -> " + json);
			reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			log("failed: " + e);
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private static Charset charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", ""));
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		// A form that names no charset is read as ISO-8859-1, the form default.
		return StandardCharsets.ISO_8859_1;
	}

	private static void parseForm(String form, Charset charset, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
	}

	private void log(String text) {
		if (verbose) {
			System.err.println("[HTTP API] " + text);
		}
	}

	private static Map<String, Object> success() {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", "success");
		return answer;
	}

	private static Map<String, Object> failure(int code, String message) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", "failure");
		answer.put("code", code);
		answer.put("message", message);
		return answer;
	}

	private static Map<String, Object> orSuccess(Map<String, Object> failure) {
		return failure != null ? failure : success();
	}

	private static int toInt(String text, int def) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	// ---- endpoints ---- //

	/** version/getVersion (name, number): active 1, or 0 below the minimum; code 11 in downtime. */
	private Map<String, Object> version(Call call) {
		String down = downtime;
		if (down != null) {
			return failure(ERROR_DOWNTIME, down);
		}
		Map<String, Object> answer = success();
		answer.put("active", toInt(call.param("number"), 0) >= minVersion ? 1 : 0);
		answer.put("server", gameHost);
		answer.put("port", gamePort);
		return answer;
	}

	/** player/login (username, password in plain text) -> a session. */
	private Map<String, Object> login(Call call) {
		State.Account account = state.account(call.param("username"));
		if (account == null || !account.password.equals(call.param("password"))) {
			return failure(ERROR_NOT_AUTHENTICATED, "Incorrect Username or Password");
		}
		State.Session session = state.newSession(account);
		Map<String, Object> answer = success();
		answer.put("PlayerSessionUsername", session.username);
		answer.put("PlayerSessionID", session.id);
		answer.put("PlayerSessionKey", session.key);
		answer.put("PlayerSessionExpires", state.sessionSeconds);
		return answer;
	}

	private Map<String, Object> guest() {
		State.Account account = state.createGuest();
		Map<String, Object> answer = success();
		answer.put("username", account.username);
		answer.put("password", account.password);
		return answer;
	}

	/** Null if the username may be taken, else the failure (codes 200-202). */
	private Map<String, Object> checkUsername(String username) {
		if (username == null || username.length() < 3 || username.length() > 20) {
			return failure(200, "Usernames are 3 to 20 characters long");
		}
		if (!USERNAME.matcher(username).matches()) {
			return failure(202, "Please use only numbers and letters");
		}
		if (state.account(username) != null) {
			return failure(201, "That username is taken");
		}
		return null;
	}

	/** Null if the email may be used by this account (null for a new one), else the failure (400, 402). */
	private Map<String, Object> checkEmail(String email, State.Account owner) {
		if (email == null || !EMAIL.matcher(email).matches()) {
			return failure(400, "Invalid Email Address");
		}
		State.Account holder = state.accountByEmail(email);
		if (holder != null && holder != owner) {
			return failure(402, "That email address is already in use");
		}
		return null;
	}

	/** player/createInvitedAccount (username, password, email, avatar): codes 101 email, 102 username, 103 password. */
	private Map<String, Object> createAccount(Call call) {
		synchronized (state) {
			Map<String, Object> bad = checkUsername(call.param("username"));
			if (bad != null) {
				return failure(102, (String) bad.get("message"));
			}
			if (call.param("password") == null || !PASSWORD.matcher(call.param("password")).matches()) {
				return failure(103, "Passwords are at least 6 characters, without spaces");
			}
			bad = checkEmail(call.param("email"), null);
			if (bad != null) {
				return failure(101, (String) bad.get("message"));
			}
			State.Account account = state.addAccount(call.param("username"), call.param("password"), call.param("email"));
			int avatar = toInt(call.param("avatar"), 0);
			account.avatarId = state.avatar(avatar) != null ? avatar : 0;
			return success();
		}
	}

	/** player/changeEmail (session; email, password): the account's password must match (else 103). */
	private Map<String, Object> changeEmail(Call call) {
		synchronized (state) {
			if (!call.account.password.equals(call.param("password"))) {
				return failure(103, "Incorrect password");
			}
			Map<String, Object> bad = checkEmail(call.param("email"), call.account);
			if (bad != null) {
				return bad;
			}
			call.account.email = call.param("email");
			return success();
		}
	}

	/** settings/sync* (session; settings = [{name, version, value}]) -> every stored setting after merging. */
	private Map<String, Object> sync(Call call, Integer accountId) {
		Map<String, State.Setting> incoming = new LinkedHashMap<>();
		if (call.param("settings") != null) {
			Object parsed;
			try {
				parsed = Json.parse(call.param("settings"));
			} catch (IllegalArgumentException e) {
				return failure(ERROR_UNKNOWN, "Malformed settings");
			}
			if (!(parsed instanceof List)) {
				return failure(ERROR_UNKNOWN, "Malformed settings");
			}
			for (Object item : (List<?>) parsed) {
				if (item instanceof Map) {
					Map<?, ?> setting = (Map<?, ?>) item;
					Object name = setting.get("name"), version = setting.get("version"), value = setting.get("value");
					if (name != null && version instanceof Number && value != null) {
						incoming.put(name.toString(), new State.Setting(((Number) version).intValue(), value.toString()));
					}
				}
			}
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, State.Setting> entry : state.syncSettings(accountId, incoming).entrySet()) {
			Map<String, Object> setting = new LinkedHashMap<>();
			setting.put("name", entry.getKey());
			setting.put("version", entry.getValue().version);
			setting.put("value", entry.getValue().value);
			list.add(setting);
		}
		Map<String, Object> answer = success();
		answer.put("settings", list);
		return answer;
	}

	/** device/location (session; latitude, longitude, accuracy when known, device_id). */
	private Map<String, Object> location(Call call) {
		Map<String, Object> fields = new LinkedHashMap<>();
		for (String key : new String[] {"latitude", "longitude", "accuracy", "device_id"}) {
			if (call.param(key) != null) {
				fields.put(key, call.param(key));
			}
		}
		if (!fields.containsKey("device_id")) {
			return failure(ERROR_UNKNOWN, "No device id");
		}
		state.locations.add(new State.Report(call.account.id, fields));
		return success();
	}

	/** device/register (session; deviceID, deviceType). */
	private Map<String, Object> register(Call call) {
		String device = call.param("deviceID");
		if (device == null || device.isEmpty()) {
			return failure(ERROR_UNKNOWN, "No device id");
		}
		state.registerDevice(call.account.id, device);
		return success();
	}

	/** device/unregister (session; deviceID, deviceType). */
	private Map<String, Object> unregister(Call call) {
		if (!state.unregisterDevice(call.account.id, String.valueOf(call.param("deviceID")))) {
			return failure(ERROR_UNKNOWN, "Device not registered");
		}
		return success();
	}

	/** feedback/submit (session; feedback). */
	private Map<String, Object> feedback(Call call) {
		String text = call.param("feedback");
		if (text == null || text.trim().isEmpty()) {
			return failure(ERROR_UNKNOWN, "Feedback is empty");
		}
		Map<String, Object> fields = new LinkedHashMap<>();
		fields.put("feedback", text);
		state.feedback.add(new State.Report(call.account.id, fields));
		return success();
	}

	/**
	 * invite/send (session; email, message, transaction): spends one of the player's unused vault
	 * transactions. Codes 100 no such transaction, 101 not this player's, 102 used, 103 bad email,
	 * 104 email already has an account.
	 */
	private Map<String, Object> invite(Call call) {
		synchronized (state) {
			State.Transaction transaction = state.transaction(toInt(call.param("transaction"), -1));
			if (transaction == null) {
				return failure(100, "No such transaction");
			}
			VaultEndpoint.Item item = VaultEndpoint.item(transaction.itemId);
			if (transaction.accountId != call.account.id || transaction.refunded || item == null || !item.kind.equals("invite")) {
				return failure(101, "Invalid transaction");
			}
			if (transaction.used) {
				return failure(102, "That invite was already sent");
			}
			String email = call.param("email");
			if (email == null || !EMAIL.matcher(email).matches()) {
				return failure(103, "Invalid Email Address");
			}
			if (state.accountByEmail(email) != null) {
				return failure(104, "That person already plays");
			}
			transaction.used = true;
			Map<String, Object> fields = new LinkedHashMap<>();
			fields.put("email", email);
			fields.put("message", call.param("message"));
			fields.put("transaction", transaction.id);
			state.invites.add(new State.Report(call.account.id, fields));
			return success();
		}
	}

	/** statistics/submit (session; json = {session, events: [{name, events: [{value, time, type}]}]}). */
	private Map<String, Object> statistics(Call call) {
		return record(call, "json", call.account.id, state.statistics);
	}

	/** log/activity (log = {player?, logs: [{tag, event, times}]}); no session needed. */
	private Map<String, Object> activity(Call call) {
		return record(call, "log", 0, state.activityLogs);
	}

	private Map<String, Object> record(Call call, String param, int accountId, List<State.Report> into) {
		Object parsed;
		try {
			parsed = Json.parse(String.valueOf(call.param(param)));
		} catch (IllegalArgumentException e) {
			return failure(ERROR_UNKNOWN, "Malformed " + param);
		}
		if (!(parsed instanceof Map)) {
			return failure(ERROR_UNKNOWN, "Malformed " + param);
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> fields = (Map<String, Object>) parsed;
		if (accountId == 0 && fields.get("player") instanceof Number) {
			accountId = ((Number) fields.get("player")).intValue();
		}
		into.add(new State.Report(accountId, fields));
		return success();
	}

	/** error/acra: ACRA's HttpSender posts (or puts) a report as JSON or as a form. */
	private Map<String, Object> crash(Call call) {
		Map<String, Object> fields = new LinkedHashMap<>(call.params);
		if (fields.isEmpty()) {
			try {
				Object parsed = Json.parse(call.body);
				fields.put("report", parsed);
			} catch (IllegalArgumentException e) {
				fields.put("report", call.body);
			}
		}
		state.crashReports.add(new State.Report(0, fields));
		return success();
	}

	// ---- avatar pictures ---- //

	/** GET /avatars/<id>.png: a plain square PNG in a colour of its own for each avatar. */
	private void serveAvatar(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/avatars/".length());
		int id = name.endsWith(".png") ? toInt(name.substring(0, name.length() - 4), -1) : -1;
		if (state.avatar(id) == null) {
			reply(exchange, 404, "text/plain", "no such avatar".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int rgb = 0x404040 | ((id * 0x9e3779b9) & 0xbfbfbf);
		reply(exchange, 200, "image/png", png(64, rgb));
	}

	/** URL of a placeholder picture: a square of the colour rrggbb (six hex digits). */
	public String imageUrl(String rrggbb) {
		return "http://" + http.getAddress().getHostString() + ":" + port() + "/images/" + rrggbb + ".png";
	}

	/**
	 * GET /images/<rrggbb>.png: a plain square PNG of that colour; any other /images/<path>.png (the
	 * vault's items) a colour of its own, grey for a power-up's inactive or missing picture.
	 */
	private void serveImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		if (!name.endsWith(".png")) {
			reply(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		log("GET /images/" + name);
		int rgb = name.matches("[0-9a-fA-F]{6}\\.png") ? Integer.parseInt(name.substring(0, 6), 16)
				: name.contains("inactive/") || name.contains("missing/") ? 0x808080 : 0x404040 | (name.hashCode() & 0xbfbfbf);
		reply(exchange, 200, "image/png", png(64, rgb));
	}

	// ---- prize delivery page ---- //

	/**
	 * /api/prize/deliver/<player id>/<transaction id>: GET shows the prize and a form, POST (name,
	 * address) sets the delivery address of that player's deliverable prize purchase, once.
	 */
	private void serveDelivery(HttpExchange exchange) throws IOException {
		String[] ids = exchange.getRequestURI().getPath().substring((BASE + "prize/deliver/").length()).split("/");
		State.Transaction transaction = ids.length == 2 ? state.transaction(toInt(ids[1], -1)) : null;
		VaultEndpoint.Item item = transaction == null ? null : VaultEndpoint.item(transaction.itemId);
		Map<String, String> form = new TreeMap<>();
		if (exchange.getRequestMethod().equals("POST")) {
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8, form);
		}
		String body;
		int status = 200;
		synchronized (state) {
			if (item == null || !item.deliverable() || transaction.accountId != toInt(ids[0], -1)) {
				status = 404;
				body = "<p>No such prize purchase.</p>";
			} else if (transaction.refunded) {
				body = "<p>This purchase was refunded: no address arrived in time.</p>";
			} else {
				String name = form.getOrDefault("name", "").trim(), address = form.getOrDefault("address", "").trim();
				if (transaction.address == null && !name.isEmpty() && !address.isEmpty()) {
					transaction.address = name + ", " + address;
				}
				body = "<h1>" + html(item.name) + "</h1><p>" + html(item.description) + "</p>" + (transaction.address != null
						? "<p>It will be sent to: " + html(transaction.address) + "</p>"
						: (form.isEmpty() ? "" : "<p>Please give your name and address.</p>")
								+ "<form method=\"post\"><p>Name <input name=\"name\"></p><p>Address <textarea name=\"address\"></textarea></p>"
								+ "<p><button type=\"submit\">Send it to me</button></p></form>");
			}
		}
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
		reply(exchange, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>Prize delivery</title></head><body>"
				+ body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A width x width RGB PNG of one colour. */
	static byte[] png(int width, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < width; y++) {
				deflate.write(0);
				for (int x = 0; x < width; x++) {
					deflate.write(rgb >> 16);
					deflate.write(rgb >> 8);
					deflate.write(rgb);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(width).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		png.writeBytes(name);
		png.writeBytes(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
