package ie.ralvolin.thepryzmanor.core;

/**
 * Directory paths used by this application. 
 *
 */
public class Directories {
	
	public static final String GLOBAL_SETTINGS = "settings/global";
	public static final String PLAYER_SETTINGS = "settings/player";
	
}
