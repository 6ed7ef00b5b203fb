/*
 * Requests a new guest account and parses the result as a GuestAccountResponse. It sends no fields
 * of its own.
 */
package ie.ralvolin.thepryzmanor.core.network.api.player;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestAccountRequest extends APIRequest {
	private static final String URL = "player/createGuestAccount";

	public GuestAccountRequest() {
		// There is no getParameters override, so only the base class parameters go with the
		// request.
		super(URL, true, false);
	}

	@Override
	public APIResponse getResponse(JSONObject responseData) throws JSONException {
		return new GuestAccountResponse(responseData);
	}

	@Override
	public APIResponse getResponse(int code, String message) {
		return new GuestAccountResponse(code, message);
	}
}
