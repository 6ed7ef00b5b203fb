/*
 * A lazily created singleton that reads and writes the saved login credentials, guest credentials
 * and account flags through an injected Settings store under fixed keys. initialize must be called
 * before any getter or setter, because every accessor uses the settings field, which starts as
 * null. A missing username or password comes back as null, and the has-credentials checks use that
 * to tell whether a complete pair is stored.
 */
package ie.ralvolin.thepryzmanor.core;

import ie.ralvolin.game.core.settings.Settings;

public class GameOptions {
	
	private static final String USERNAME_KEY = "_username";
	private static final String NOTIFICATION_KEY = "_notifications";
	private static final String PASSWORD_KEY = "_password";
	private static final String GUEST_USERNAME_KEY = "_guestUsername";
	private static final String GUEST_PASSWORD_KEY = "_guestPassword";
	private static final String GUEST_ACCOUNT_KEY = "_guestAccount";
	
	private Settings settings;

	private static GameOptions instance;
	
	private GameOptions(){}
	
	public void initialize(Settings settings){
		this.settings = settings;
	}
	
	public static GameOptions getInstance(){
		if (instance == null){
			instance = new GameOptions();
		}
		return instance;
	}
	
	public String getUsername(){
		return settings.getString(USERNAME_KEY, null);
	}
	
	public String getGuestUsername(){
		return settings.getString(GUEST_USERNAME_KEY, null);
	}
	
	public void setUsername(String username){
		settings.setString(USERNAME_KEY, username);
	}
	
	public void setGuestUsername(String username){
		settings.setString(GUEST_USERNAME_KEY, username);
	}
	
	public String getPassword(){
		return settings.getString(PASSWORD_KEY, null);
	}
	
	public String getGuestPassword(){
		return settings.getString(GUEST_PASSWORD_KEY, null);
	}
	
	public void setPassword(String password){
		settings.setString(PASSWORD_KEY, password);
	}
	
	public void setGuestPassword(String password){
		settings.setString(GUEST_PASSWORD_KEY, password);
	}
	
	/**
	 * Both halves must be stored: a saved username with no password gives false.
	 */
	public boolean hasCredentials(){
		return getUsername() != null && getPassword() != null;
	}
	
	public boolean hasGuestCredentials(){
		return getGuestUsername() != null && getGuestPassword() != null;
	}
	
	public boolean isGuestAccount(){
		return settings.getBoolean(GUEST_ACCOUNT_KEY, false);
	}
	
	public void setIsGuestAccount(boolean guest){
		settings.setBoolean(GUEST_ACCOUNT_KEY, guest);
	}
	
	/**
	 * This defaults to true, so notifications stay on until they are turned off, whereas
	 * isGuestAccount defaults to false.
	 */
	public boolean notificationsEnabled(){
		return settings.getBoolean(NOTIFICATION_KEY, true);
	}
	
	public void setNotificationsEnabled(boolean enable){
		settings.setBoolean(NOTIFICATION_KEY, enable);
	}
	
	
}
