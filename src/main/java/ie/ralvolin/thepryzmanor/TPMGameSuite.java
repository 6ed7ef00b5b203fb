/*
 * Sets the app up at start and drives networking on every frame. initialize prepares game options,
 * points the API at the stored or built-in base URL, adds the versioned global settings service
 * and fills the shared MessageMap. It then binds TPMPlayer for Player, applies the stored
 * vibration choice and adds the crash-report log recorder. update pumps Sloth before the
 * superclass update, and the remaining lifecycle hooks do nothing at suite level.
 */
package ie.ralvolin.thepryzmanor;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.core.utilities.DependencyInjector;
import ie.ralvolin.game.feedback.Vibrator;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.api.API;
import ie.ralvolin.game.networking.authentication.AuthenticationMessageMap;
import ie.ralvolin.game.networking.authentication.model.Player;
import ie.ralvolin.game.networking.chat.ChatMessageMap;
import ie.ralvolin.game.networking.core.system.SystemMessageMap;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.thepryzmanor.core.Constants;
import ie.ralvolin.thepryzmanor.core.Directories;
import ie.ralvolin.thepryzmanor.core.GameOptions;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;
import ie.ralvolin.thepryzmanor.core.Services;
import ie.ralvolin.thepryzmanor.core.logger.ACRALogRecorder;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.ecosystem.Ecosystem;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;

/**
 * The app's suite: its base game is the hub, the Ecosystem.
 */
public class TPMGameSuite extends GameSuite {

	/**
	 * TPMApplication opens its ApplicationSettings under this name, and the versioned global
	 * settings use it too, so changing it changes which stored settings all of them read.
	 */
	public static final String SUITE_NAME = "MiniGames";

	/** Suite setting that points the app at another API, e.g. one on this machine. */
	public static final String API_BASE_URL_KEY = "api_base_url";

	/**
	 * Returns the stored value when api_base_url is set, else Constants.API_BASE_URL. It is
	 * static, and TPMApplication calls it with its own ApplicationSettings, so crash reports and
	 * API calls share one base.
	 */
	public static String getAPIBaseURL(Settings settings) {
		return settings.getString(API_BASE_URL_KEY, Constants.API_BASE_URL);
	}

	@Override
	public String getSuiteName() {
		return SUITE_NAME;
	}

	@Override
	public Game getBaseGame() {
		// Each call builds a new Ecosystem.
		return new Ecosystem(this);
	}

	@Override
	public boolean inDebugMode() {
		return !Constants.PRODUCTION_BUILD;
	}

	/**
	 * Every message map is registered before the first Sloth.getInstance(), whose handlers are
	 * resolved when it is built. Speed Stampede registers its own map.
	 */
	@Override
	public void initialize() {
		GameOptions.getInstance().initialize(getSettings());
		API.getInstance().initialize(getNetworkIO(), getAPIBaseURL(getSettings()));
		setService(Services.GLOBAL_SETTINGS, new VersionedSettings(getFileIO(), Directories.GLOBAL_SETTINGS, SUITE_NAME));

		MessageMap map = MessageMap.getInstance();
		map.put(SystemMessageMap.values());
		map.put(AuthenticationMessageMap.values());
		map.put(ChatMessageMap.values());
		map.put(PlayerMessageMap.values());
		map.put(VaultMessageMap.values());
		map.put(NameDropperMessageMap.values());
		map.put(SalonMessageMap.values());
		map.put(SliceOfLifeMessageMap.values());
		DependencyInjector.inject(Player.class, TPMPlayer.class);

		// Vibration stays on when the setting has never been stored.
		vibrator.setEnabled(getSettings().getBoolean(Vibrator.VIBRATION_SETTINGS_KEY, true));
		Logger.addRecorder(new ACRALogRecorder());
	}

	@Override
	public boolean update(double dt) {
		// Runs once per frame, ahead of the game's own update.
		Sloth.getInstance().pump();
		return super.update(dt);
	}

	@Override
	public void loadContent() {
	}

	@Override
	public void unloadContent() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {
	}
}
