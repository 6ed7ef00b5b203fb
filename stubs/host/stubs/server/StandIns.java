package stubs.server;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the stand-ins for the two servers the app talks to, on one shared State: the game server
 * (GameServer, TCP) and the HTTP API (ApiServer), both on the loopback address. Settings are
 * system properties (Options.fromSystemProperties); port 0 takes any free port.
 *
 * From a shell (see README): mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubs.server.StandIns [-Dstubs.tcpPort=7071 -Dstubs.httpPort=7080 ...]
 *
 * In-process: StandIns servers = StandIns.start(StandIns.Options.anyPorts()); then
 * servers.apiBaseUrl(), servers.state().addAccount(...), servers.game().handle(endpoint, handler),
 * servers.stop().
 */
public final class StandIns {

	public static final class Options {
		public String host = "127.0.0.1";
		public int tcpPort = 7071, httpPort = 7080;
		/** App version numbers (versionCode) below this are told to update. */
		public int minVersion = 0;
		/** Non-null: version/getVersion answers downtime with this message. */
		public String downtime;
		/** TimeoutConfig answered to clients, in ms; 0 = that check off. */
		public int pingMs, idleMs, disconnectMs;
		/** Accounts to create, "user:password[:email]" separated by commas. */
		public String accounts = "";
		/** 'Bloons each new account starts with. */
		public int bloons;
		/** Global settings (settings/syncGlobal) to start with, "name=value" separated by commas. */
		public String globalSettings = "";
		/** Player settings each account of accounts starts with, "name=value" separated by commas. */
		public String playerSettings = "";
		/** Logs every message and call to stderr. */
		public boolean verbose;

		/** The defaults with both ports 0 (any free port), for tests. */
		public static Options anyPorts() {
			Options options = new Options();
			options.tcpPort = 0;
			options.httpPort = 0;
			return options;
		}

		/**
		 * stubs.host, stubs.tcpPort, stubs.httpPort, stubs.minVersion, stubs.downtime,
		 * stubs.pingMs, stubs.idleMs, stubs.disconnectMs, stubs.accounts, stubs.bloons,
		 * stubs.globalSettings, stubs.playerSettings, stubs.verbose.
		 */
		public static Options fromSystemProperties() {
			Options options = new Options();
			options.host = System.getProperty("stubs.host", options.host);
			options.tcpPort = Integer.getInteger("stubs.tcpPort", options.tcpPort);
			options.httpPort = Integer.getInteger("stubs.httpPort", options.httpPort);
			options.minVersion = Integer.getInteger("stubs.minVersion", options.minVersion);
			options.downtime = System.getProperty("stubs.downtime");
			options.pingMs = Integer.getInteger("stubs.pingMs", 0);
			options.idleMs = Integer.getInteger("stubs.idleMs", 0);
			options.disconnectMs = Integer.getInteger("stubs.disconnectMs", 0);
			options.accounts = System.getProperty("stubs.accounts", options.accounts);
			options.bloons = Integer.getInteger("stubs.bloons", 0);
			options.globalSettings = System.getProperty("stubs.globalSettings", options.globalSettings);
			options.playerSettings = System.getProperty("stubs.playerSettings", options.playerSettings);
			options.verbose = Boolean.getBoolean("stubs.verbose");
			return options;
		}
	}

	private final Options options;
	private final State state = new State();
	private final GameServer game;
	private final ApiServer api;
	private int tcpPort, httpPort;

	private StandIns(Options options) {
		this.options = options;
		this.game = new GameServer(state, options.verbose);
		this.api = new ApiServer(state, options.verbose);
	}

	/** Stores "name=value,..." as the account's settings, or the global ones for null. */
	private static void putSettings(State state, Integer accountId, String settings) {
		for (String entry : settings.split(",")) {
			String[] parts = entry.trim().split("=", 2);
			if (parts.length == 2) {
				state.putSetting(accountId, parts[0], parts[1]);
			}
		}
	}

	/** Starts both servers with the system-property settings. */
	public static StandIns start() throws IOException {
		return start(Options.fromSystemProperties());
	}

	public static StandIns start(Options options) throws IOException {
		StandIns servers = new StandIns(options);
		servers.state.startingBloons = options.bloons;
		for (String entry : options.accounts.split(",")) {
			String[] parts = entry.trim().split(":");
			if (parts.length >= 2) {
				int id = servers.state.addAccount(parts[0], parts[1], parts.length > 2 ? parts[2] : null).id;
				putSettings(servers.state, id, options.playerSettings);
			}
		}
		putSettings(servers.state, null, options.globalSettings);
		servers.game.handle(NameDropperEndpoint.ENDPOINT, new NameDropperEndpoint(servers.game));
		servers.game.handle(SalonEndpoint.ENDPOINT, new SalonEndpoint(servers.api));
		servers.game.handle(VaultEndpoint.ENDPOINT, new VaultEndpoint());
		servers.game.setTimeouts(options.pingMs, options.idleMs, options.disconnectMs);
		servers.tcpPort = servers.game.start(options.host, options.tcpPort);
		try {
			servers.httpPort = servers.api.start(options.host, options.httpPort);
		} catch (IOException e) {
			servers.game.stop();
			throw e;
		}
		servers.api.setGameServer(options.host, servers.tcpPort);
		servers.api.setMinVersion(options.minVersion);
		servers.api.setDowntime(options.downtime);
		servers.game.handle(SliceOfLifeEndpoint.ENDPOINT, new SliceOfLifeEndpoint(servers.api));
		servers.game.handle(SpeedStampedeEndpoint.ENDPOINT, new SpeedStampedeEndpoint(servers.game, servers.api));
		return servers;
	}

	public void stop() {
		api.stop();
		game.stop();
	}

	public State state() {
		return state;
	}

	public GameServer game() {
		return game;
	}

	public ApiServer api() {
		return api;
	}

	public String host() {
		return options.host;
	}

	public int tcpPort() {
		return tcpPort;
	}

	public int httpPort() {
		return httpPort;
	}

	/** What the app gives API.initialize: http://host:port/api/ */
	public String apiBaseUrl() {
		return "http://" + options.host + ":" + httpPort + ApiServer.BASE;
	}

	public static void main(String[] args) throws Exception {
		Options options = Options.fromSystemProperties();
		if (System.getProperty("stubs.verbose") == null) {
			options.verbose = true;
		}
		if (System.getProperty("stubs.accounts") == null) {
			options.accounts = "demo:demo123:demo@example.com";
		}
		StandIns servers = start(options);
		System.out.println("Game server stand-in on " + servers.host() + ":" + servers.tcpPort()
				+ ", HTTP API stand-in at " + servers.apiBaseUrl() + " (accounts: " + options.accounts + "). Ctrl-C stops.");
		CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			servers.stop();
			stopped.countDown();
		}));
		stopped.await();
	}
}
