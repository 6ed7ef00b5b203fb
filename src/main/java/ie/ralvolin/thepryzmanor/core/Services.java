/*
 * String names of the player, global and session settings services.
 */
package ie.ralvolin.thepryzmanor.core;

public class Services {

	public static final String PLAYER_SETTINGS = "player_settings";
	public static final String GLOBAL_SETTINGS = "global_settings";
	public static final String SESSION_SETTINGS = "session_settings";
	
}
