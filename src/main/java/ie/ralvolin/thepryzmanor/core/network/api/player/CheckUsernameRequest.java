/*
 * Asks the server whether a username is acceptable by appending it, encoded, to the request path.
 * The results come back as a plain APIResponse, and the codes 200 to 203 are exposed as constants
 * so that callers can tell the failure reasons apart.
 */
package ie.ralvolin.thepryzmanor.core.network.api.player;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUsernameRequest extends APIRequest {
    /**
     * These username codes use the 200 range, separate from the email checks in the 400 range.
     */
    public static final int ERROR_LENGTH     = 200;
    public static final int ERROR_TAKEN      = 201;
    public static final int ERROR_INVALID    = 202;
    public static final int ERROR_OFFENSIVE  = 203;

    private static final String URL = "player/checkUsername/";

    private String username;

    public CheckUsernameRequest(String username) {
        super(URL, true, false);
        this.username = username;
    }

    @Override
    public String getURL() {
        // The username becomes the last path segment, after the slash that ends URL.
        return URL + encodePathSegment(username);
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
