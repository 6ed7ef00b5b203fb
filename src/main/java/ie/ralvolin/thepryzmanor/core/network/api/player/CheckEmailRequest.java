/*
 * Asks the server whether an email address is acceptable by putting the address in the request
 * path. The four error constants, 400 to 403, name the codes a caller can compare against the
 * response; the response itself is a plain APIResponse.
 */
package ie.ralvolin.thepryzmanor.core.network.api.player;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckEmailRequest extends APIRequest {
    /**
     * Codes sit in the 400 range, apart from the other player checks.
     */
    public static final int ERROR_INVALID      = 400;
    public static final int ERROR_BLACKLISTED  = 401;
    public static final int ERROR_EXISTS       = 402;
    public static final int ERROR_NOT_INVITED  = 403;

    private static final String URL = "player/checkEmail/";

    private String email;

    public CheckEmailRequest(String email) {
        super(URL, true, false);
        this.email = email;
    }

    @Override
    public String getURL() {
        // The trailing slash in URL separates the base path from the encoded email appended here.
        return URL + encodePathSegment(email);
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
