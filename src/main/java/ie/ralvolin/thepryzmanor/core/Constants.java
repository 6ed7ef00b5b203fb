/*
 * Holds build flags and the addresses used for crash reports, device reports and the game API. The
 * error and device report URLs are built by appending paths to the API base URL, so changing the
 * base moves both.
 */
package ie.ralvolin.thepryzmanor.core;

public class Constants {
	
	/** 
	 * Production build flag.
	 */
	public static final boolean PRODUCTION_BUILD = true;
	
	/**
	 * Disables checking the server version.
	 */
	public static final boolean BYPASS_VERSION_CHECK = false;
	
	/** ACRALYZER Settings */
	public static final String ACRALYZER_URL      = "http://api.game.example:15988/acra-app/_design/acra-storage/_update/report";
	public static final String ACRALYZER_USER     = "YOUR_ACRALYZER_USER";
	public static final String ACRALYZER_PASSWORD = "YOUR_ACRALYZER_PASSWORD";
	
	/** Base API url */
	public static final String API_BASE_URL = "http://api.game.example/api/"; 
	
	/** Error reporting urls */
	public static final String ERROR_REPORT_URL = API_BASE_URL + "error/acra";
	public static final String DEVICE_REPORT_URL = API_BASE_URL + "device/report";
	public static final String SALAMANDER_ADDRESS = "";
	public static final int    SALAMANDER_PORT    = 0; 
}
