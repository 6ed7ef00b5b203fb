package stubs.device;

import java.io.IOException;

import ie.ralvolin.game.core.settings.ApplicationSettings;
import ie.ralvolin.thepryzmanor.TPMApplication;
import ie.ralvolin.thepryzmanor.TPMGameSuite;
import stubs.server.StandIns;

/**
 * Stand-in for a device set up for this machine: before the app starts, it starts the stand-ins
 * of stubs/ on the loopback address (any free ports unless stubs.tcpPort / stubs.httpPort are
 * given) and stores the suite setting that points the app's API at them. The rest is the app's
 * own TPMApplication.
 */
public class DeviceApplication extends TPMApplication {

	private static StandIns standIns;

	public static synchronized StandIns standIns() {
		if (standIns == null) {
			StandIns.Options options = StandIns.Options.fromSystemProperties();
			options.tcpPort = Integer.getInteger("stubs.tcpPort", 0);
			options.httpPort = Integer.getInteger("stubs.httpPort", 0);
			try {
				standIns = StandIns.start(options);
			} catch (IOException e) {
				throw new IllegalStateException("Unable to start the stand-ins", e);
			}
		}
		return standIns;
	}

	@Override
	public void onCreate() {
		new ApplicationSettings(this, TPMGameSuite.SUITE_NAME).setString(TPMGameSuite.API_BASE_URL_KEY, standIns().apiBaseUrl());
		super.onCreate();
	}
}
