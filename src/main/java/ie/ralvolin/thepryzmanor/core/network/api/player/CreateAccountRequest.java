/*
 * Builds the request that creates an invited account from a username, password, email and avatar
 * number. The constructor stores the four values. getParameters adds them to whatever parameters
 * the base class already supplies, and both response paths return a plain APIResponse. The
 * constants give callers the account-creation error codes in the 100 range.
 */
package ie.ralvolin.thepryzmanor.core.network.api.player;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountRequest extends APIRequest {
	/**
	 * The base value 100 starts the range, and the three specific field errors follow it as 101 to
	 * 103.
	 */
	public static final int ERROR_ACCOUNT_CREATE_BASE = 100;
	public static final int ERROR_INVALID_EMAIL       = 101;
	public static final int ERROR_INVALID_USERNAME    = 102;
	public static final int ERROR_INVALID_PASSWORD    = 103;

	private static final String URL = "player/createInvitedAccount";

	private static final String AVATAR_KEY   = "avatar";
	private static final String USERNAME_KEY = "username";
	private static final String PASSWORD_KEY = "password";
	private static final String EMAIL_KEY    = "email";

	private String username;
	private String password;
	private String email;
	private int    avatar;

	public CreateAccountRequest(String username, String password, String email, int avatar) {
		super(URL, true, false);

		this.username = username;
		this.password = password;
		this.email = email;
		this.avatar = avatar;
	}

	@Override
	public Map<String, String> getParameters() {
		// Starting from the base map keeps any parameters the superclass adds; the four account
		// fields are then put on top, replacing any base entries with the same keys.
		Map<String, String> parameters = super.getParameters();

		parameters.put(USERNAME_KEY, username);
		parameters.put(PASSWORD_KEY, password);
		parameters.put(EMAIL_KEY, email);
		// The map holds only strings, so the avatar number is sent as text, for example 3 becomes
		// "3".
		parameters.put(AVATAR_KEY, String.valueOf(avatar));

		return parameters;
	}

	@Override
	public APIResponse getResponse(JSONObject responseData) throws JSONException {
		return new APIResponse(responseData);
	}

	@Override
	public APIResponse getResponse(int code, String message) {
		return new APIResponse(code, message);
	}
}
