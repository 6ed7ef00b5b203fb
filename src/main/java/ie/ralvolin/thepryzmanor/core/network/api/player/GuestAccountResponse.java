package ie.ralvolin.thepryzmanor.core.network.api.player;

import ie.ralvolin.game.networking.api.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to player/createGuestAccount: on success, the new guest's "username" and "password"
 * (the same keys CreateAccountRequest sends). A success without them counts as malformed.
 */
public class GuestAccountResponse extends APIResponse {
	private static final String USERNAME_KEY = "username";
	private static final String PASSWORD_KEY = "password";

	private String username;
	private String password;

	public GuestAccountResponse(JSONObject response) {
		super(response);

		try {
			if (didSucceed()) {
				this.username = response.getString(USERNAME_KEY);
				this.password = response.getString(PASSWORD_KEY);
			}
		} catch (JSONException e) {
			malformedResponse();
		}
	}

	public GuestAccountResponse(int code, String message) {
		super(code, message);
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
